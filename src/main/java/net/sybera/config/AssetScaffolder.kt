package net.sybera.config

import java.io.InputStream
import java.nio.file.Files
import java.nio.file.Path

import net.sybera.util.ImageFiles
import net.sybera.util.Log

/**
 * Fills the setup directory from the bundle: copies declared files and images that don't exist yet,
 * never overwriting what is already on disk.
 */
object AssetScaffolder {

    fun scaffoldFiles(setupDir: Path, paths: List<String>) {
        for (rel in paths) copySafely(rel) { copyExact(setupDir, rel) }
    }

    /** Images get scaffolded too — taking whatever is already on disk when the user brought their own. */
    fun scaffoldImages(setupDir: Path, paths: List<String>, placeholder: PlaceholderDrawer? = null) {
        // The index is the image's position in paths and is handed to the placeholder drawer.
        paths.forEachIndexed { index, rel -> copySafely(rel) { scaffoldImage(setupDir, rel, index, placeholder) } }
    }

    private fun copySafely(rel: String, work: () -> Unit) {
        // A failing path is only logged, so the remaining paths are still scaffolded.
        runCatching(work).onFailure { Log.warn("scaffold failed for $rel: ${it.message}") }
    }

    /** Copy a bundled file verbatim. Existing files are never overwritten. */
    private fun copyExact(setupDir: Path, rel: String) {
        val out = setupDir.resolve(rel)
        if (Files.exists(out)) return
        val resource = bundled(rel)
        if (resource == null) {
            Log.warn("bundled file missing from jar: sybera/$rel")
            return
        }
        resource.writeTo(out)
    }

    /**
     * First meaningful entry wins: a user file on disk, then the first bundled candidate for this
     * path (written next to the requested file under the candidate's own name). If nothing is
     * bundled, the placeholder drawer, when given, draws the image.
     */
    private fun scaffoldImage(setupDir: Path, rel: String, index: Int, placeholder: PlaceholderDrawer?) {
        if (ImageFiles.resolve(setupDir, rel) != null) return // user supplied their own
        val out = setupDir.resolve(rel)
        for (candidate in ImageFiles.candidates(rel)) {
            val stream = bundled(candidate) ?: continue
            // A candidate with a different name is written beside the requested file under its own
            // name, so "img/bg.png" with a bundled "img/bg.jpg" yields "img/bg.jpg".
            val target = if (candidate == rel) out else out.resolveSibling(candidate.substringAfterLast('/'))
            // The stream is closed even when the target already exists.
            stream.use { s -> if (!Files.exists(target)) s.writeTo(target) } // existing file is left untouched
            // Any bundled candidate ends the search, even one left unwritten, so the placeholder
            // is never drawn then.
            return
        }
        placeholder?.draw(out, index)
    }

    private fun bundled(rel: String) = javaClass.getResourceAsStream("/sybera/$rel")

    private fun InputStream.writeTo(target: Path) {
        Files.createDirectories(target.parent)
        // Files.copy refuses to replace an existing target, so callers check existence first.
        use { Files.copy(it, target) }
    }
}
