package net.sybera.config

import java.nio.file.Files
import java.nio.file.Path

/**
 * Accepted filenames for the config, in lookup order.
 */
object ConfigFiles {
    /**
     * Order sets precedence: when several files exist, config.jsonc wins over config.json5, which
     * wins over config.json.
     */
    val NAMES: List<String> = listOf("config.jsonc", "config.json5", "config.json")
    /**
     * Kept equal to the first entry of NAMES so a newly created default is also found first.
     */
    const val DEFAULT = "config.jsonc"

    /** First existing candidate in [dir], or null if none. */
    fun find(dir: Path): Path? = NAMES.asSequence().map { dir.resolve(it) }.firstOrNull { Files.exists(it) }

    /** The existing config in [dir], or [DEFAULT] there if none exists. */
    fun findOrDefault(dir: Path): Path = find(dir) ?: dir.resolve(DEFAULT)
}
