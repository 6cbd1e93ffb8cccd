package net.sybera.util

import java.nio.charset.StandardCharsets
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardCopyOption

/** Small file helpers. */
object FileIo {
    /** UTF-8 text of [path], or the empty string if it does not exist. */
    fun readTextOrEmpty(path: Path): String {
        if (!Files.exists(path)) return ""
        return String(Files.readAllBytes(path), StandardCharsets.UTF_8)
    }

    /**
     * Write text through a temp file and an atomic move, falling back to a plain replacing move
     * if the atomic one fails.
     */
    fun writeAtomically(path: Path, text: String) {
        // Absolute first, so a bare file name still has a parent directory for the temp file.
        val dir = path.toAbsolutePath().parent
        Files.createDirectories(dir)
        // The temp file sits beside the target so the move stays on one filesystem, where an
        // atomic move is possible.
        val tmp = Files.createTempFile(dir, path.fileName.toString(), ".sybera.tmp")
        try {
            Files.write(tmp, text.toByteArray(StandardCharsets.UTF_8))
            runCatching {
                Files.move(
                    tmp,
                    path,
                    StandardCopyOption.REPLACE_EXISTING,
                    StandardCopyOption.ATOMIC_MOVE
                )
            }.getOrElse {
                // Used where ATOMIC_MOVE fails, for example on filesystems that lack it; this
                // replace is not atomic.
                Files.move(tmp, path, StandardCopyOption.REPLACE_EXISTING)
            }
        } finally {
            // Once the move succeeds nothing is left at tmp; this only removes leftovers after a
            // failed write or move.
            Files.deleteIfExists(tmp)
        }
    }
}
