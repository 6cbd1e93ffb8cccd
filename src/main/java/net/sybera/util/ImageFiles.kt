package net.sybera.util

import java.nio.file.Files
import java.nio.file.Path

/**
 * How setup image references resolve across formats.
 *
 * An image reference may name a `.png` or a `.gif`. The file as referenced is preferred; if it is
 * missing, the other format is accepted as a fallback.
 */
object ImageFiles {

    /**
     * Candidate relative paths for [rel], in preference order: exactly as referenced first, then
     * each supported format.
     */
    fun candidates(rel: String): List<String> {
        val stem = stripExtension(rel)
        // distinct() drops the duplicate when rel already ends in a supported extension: "a.gif"
        // gives ["a.gif", "a.png"].
        return (listOf(rel) + EXTENSIONS.map { "$stem.$it" }).distinct()
    }

    /** The first existing [candidates] file under [dir], or null. */
    fun resolve(dir: Path, rel: String): Path? =
        candidates(rel).map { dir.resolve(it) }.firstOrNull { Files.exists(it) }

    /** [rel] without its extension: `a/b.gif` -> `a/b`, `a/b` -> `a/b`, `a.b/c` -> `a.b/c`. */
    private fun stripExtension(rel: String): String {
        // Both separators are checked, so a dot in a directory name is not taken for an extension.
        val slash = rel.lastIndexOfAny(charArrayOf('/', '\\'))
        val dot = rel.lastIndexOf('.')
        // Also true when there is no dot, since -1 is not greater than the slash index.
        return if (dot > slash) rel.substring(0, dot) else rel
    }

    /**
     * Order sets fallback preference: png is tried before gif.
     */
    val EXTENSIONS = listOf("png", "gif")
}
