package net.sybera.apply

import java.nio.file.AccessDeniedException
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardCopyOption

import net.sybera.util.Log
import net.sybera.util.SafePaths

/**
 * Applies `replace_file` / `restore_file` effects: back up the original
 * once, then swap in the bundle's file. The backup is taken with a `.sybera.bak`
 * suffix; restore copies it back and removes the backup, leaving the file at the
 * pre-apply state.
 */
object FileReplaceWriter {

    private const val BACKUP_SUFFIX = ".sybera.bak"

    fun apply(setupDir: Path, gameDir: Path, source: String, target: String) {
        // Both paths pass through resolveInside, so source stays under setupDir and target under
        // gameDir.
        val src = SafePaths.resolveInside(setupDir, source)
        check(Files.exists(src)) { "replace_file source missing: $src" }
        val dst = SafePaths.resolveInside(gameDir, target)
        // Creates missing parent folders so a target in a new subfolder can be written.
        Files.createDirectories(dst.parent)
        // The backup must exist before copyOver, or the original would already be overwritten.
        backUpOnce(dst)
        copyOver(src, dst)
    }

    fun restore(gameDir: Path, target: String) {
        val dst = SafePaths.resolveInside(gameDir, target)
        val bak = backupOf(dst)
        if (!Files.exists(bak)) {
            // No backup means we never replaced it via this tool — nothing to undo.
            Log.info("no backup to restore for $dst")
            return
        }
        // The backup is deleted only after the copy succeeds; if the copy throws, the backup
        // remains and a later restore can retry.
        copyOver(bak, dst)
        Files.deleteIfExists(bak)
    }

    private fun backupOf(dst: Path): Path =
        dst.resolveSibling(dst.fileName.toString() + BACKUP_SUFFIX)

    private fun backUpOnce(dst: Path) {
        // A target that did not exist gets no backup, so a later restore finds no backup and
        // leaves the copied file in place.
        if (!Files.exists(dst)) return // nothing to back up — we're creating a new file
        val bak = backupOf(dst)
        // Only ever take the first backup; later applies must not overwrite the
        // pristine original with an already-replaced copy.
        if (!Files.exists(bak)) Files.copy(dst, bak)
    }

    private fun copyOver(src: Path, dst: Path) {
        try {
            // REPLACE_EXISTING copies the file contents; the backup (if any) sits beside it and is
            // not touched here.
            Files.copy(src, dst, StandardCopyOption.REPLACE_EXISTING)
        } catch (denied: AccessDeniedException) {
            // A read-only attribute blocks REPLACE_EXISTING. Clear it once and try again.
            if (!clearReadOnly(dst)) throw denied
            // This retry is not caught, so a second failure goes up to ApplyEngine, which records
            // it as a failed effect.
            Files.copy(src, dst, StandardCopyOption.REPLACE_EXISTING)
        }
    }

    /** @return whether the flag was cleared; false on file systems without DOS attributes or on error. */
    private fun clearReadOnly(path: Path): Boolean =
        runCatching {
            // Non-DOS file systems such as typical POSIX ones return false, and the original
            // AccessDeniedException is rethrown.
            if ("dos" !in path.fileSystem.supportedFileAttributeViews()) return@runCatching false
            Files.setAttribute(path, "dos:readonly", false)
            Log.warn("cleared the read-only flag on $path to replace it")
            true
        }.getOrElse { false }
}
