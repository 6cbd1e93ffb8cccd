package net.sybera.util

import java.nio.file.Path

/**
 * Resolves relative paths and rejects any that escape their base directory, such as
 * `../../options.txt` or an absolute path.
 */
object SafePaths {

    /**
     * Resolve [rel] against [base], returning a normalized absolute path guaranteed to stay inside
     * [base].
     *
     * @throws IllegalArgumentException if [rel] is absolute or `..`-escapes [base].
     */
    fun resolveInside(base: Path, rel: String): Path {
        val relPath = Path.of(rel)
        // Checked first, because resolving an absolute path would ignore root.
        require(!relPath.isAbsolute) { "path must be relative to $base, got absolute: $rel" }
        val root = base.toAbsolutePath().normalize()
        // Normalizing removes ".." before the prefix check; startsWith compares whole path
        // elements, so "/a/bc" is not inside "/a/b".
        val resolved = root.resolve(relPath).normalize()
        require(resolved.startsWith(root)) { "path escapes $root: $rel" }
        return resolved
    }
}
