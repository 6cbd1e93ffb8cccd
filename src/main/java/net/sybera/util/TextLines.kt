package net.sybera.util

/**
 * Helpers for editing text as lines while keeping its line endings and final-newline state.
 */
object TextLines {
    /**
     * Split always cuts on LF alone; CRLF only matters when lines are joined back.
     */
    const val LF = "\n"
    const val CRLF = "\r\n"

    /**
     * Detect whether content uses CRLF somewhere; otherwise default to LF.
     */
    fun detectEol(content: String): String =
        if (content.contains(CRLF)) CRLF else LF

    /**
     * Split text into lines on LF.
     * Stripping trailing '\r' keeps CRLF content free of carriage returns in the lines.
     */
    fun split(content: String): MutableList<String> =
        content.split(LF).map { it.removeSuffix("\r") }.toMutableList()

    /** Join lines with a single EOL; a final element "" yields a trailing newline. */
    fun join(lines: List<String>, eol: String): String = lines.joinToString(eol)

    /**
     * Insert a line before a trailing empty final element that represents final newline.
     * This preserves "ends with newline" semantics without disturbing prior content.
     */
    fun insertKeepingFinalNewline(lines: MutableList<String>, line: String) {
        // A trailing "" stands for the final newline, so the new line goes before it: ["a", ""]
        // becomes ["a", "x", ""], which joins to "a\nx\n". An empty list, or one ending in
        // content, gets the line appended.
        val at = if (lines.isNotEmpty() && lines.last().isEmpty()) lines.size - 1 else lines.size
        lines.add(at, line)
    }
}
