package net.sybera.apply

import java.nio.file.Path
import net.sybera.util.FileIo
import net.sybera.util.TextLines

/**
 * Surgical edits to vanilla `options.txt`, which is plain `key:value` lines. [setOption] replaces
 * the lines carrying [key] in place so the rest of the file stays untouched; if [key] is absent,
 * the line is added via [TextLines.insertKeepingFinalNewline].
 */
object OptionsWriter {

    /**
     * Returns [content] with [key] set to [value].
     *
     * Every line whose key (the text before its first `:`) equals [key] is replaced by
     * `key:value` in place. If no line matches, a new line is added via
     * [TextLines.insertKeepingFinalNewline]. The file's EOL style is detected and re-applied.
     *
     * @throws IllegalArgumentException if [key] contains `:` or [value] contains a line break
     *   (a single line is written, so an embedded break would corrupt the file).
     */
    fun setOption(content: String, key: String, value: String): String {
        // A key containing `:` could never equal the text before a line's first `:`, so it would
        // always be appended as a duplicate.
        require(!key.contains(':')) { "options.txt key must not contain ':': $key" }
        require('\n' !in value && '\r' !in value) {
            "options.txt value must be single-line: $key:$value"
        }
        val eol = TextLines.detectEol(content)
        val newLine = "$key:$value"
        var replaced = false
        val lines =
            TextLines.split(content)
                .map { line ->
                    if (line.substringBefore(":") == key && line.contains(":")) {
                        // Duplicate lines are all rewritten, not just the first, so no stale value
                        // survives.
                        replaced = true
                        newLine
                    } else {
                        line
                    }
                }
                .toMutableList()
        // Appended only when nothing matched. An empty file therefore ends up with exactly this
        // one line.
        if (!replaced) {
            TextLines.insertKeepingFinalNewline(lines, newLine)
        }
        return TextLines.join(lines, eol)
    }

    /**
     * Real-I/O side: reads [optionsFile] (treating a missing file as empty), sets [key] to
     * [value] via [setOption], and writes it back atomically.
     */
    fun apply(optionsFile: Path, key: String, value: String) {
        val original = FileIo.readTextOrEmpty(optionsFile)
        FileIo.writeAtomically(optionsFile, setOption(original, key, value))
    }
}
