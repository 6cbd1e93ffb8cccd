package net.sybera.apply

import com.google.gson.JsonArray
import com.google.gson.JsonPrimitive
import java.nio.file.Path
import net.sybera.util.FileIo
import net.sybera.util.Json
import net.sybera.util.Log
import net.sybera.util.TextLines

/**
 * Surgical edits to the pack membership keys of vanilla `options.txt`. Minecraft stores these as
 * JSON arrays on a single line, e.g. `resourcePacks:["vanilla","file/MyPack.zip"]`. [setPack]
 * merges one pack into (or out of) each of those arrays and rewrites only those lines; every
 * other line of the file is left verbatim.
 */
object ResourcePackWriter {

    /**
     * Returns [content] with [pack] added to (`enabled = true`) or removed from
     * (`enabled = false`) the JSON array on the `resourcePacks:` line, and likewise added to or
     * removed from the `incompatibleResourcePacks:` line according to [incompatible]. Within
     * each array:
     * - If [pack] must be included and is absent, it is appended.
     * - If it must be excluded, its first matching entry is removed.
     *
     * Only the first line of each key is edited. A missing line is added (via
     * [TextLines.insertKeepingFinalNewline]) only when [pack] must be included in it. The EOL
     * style is detected and re-applied, and a malformed array is logged and rebuilt.
     */
    fun setPack(
        content: String,
        pack: String,
        enabled: Boolean,
        incompatible: Boolean = false,
    ): String {
        val eol = TextLines.detectEol(content)
        var lines: MutableList<String> = TextLines.split(content)

        // The two keys are edited one after another on the same list. The second call sees any
        // line the first one appended.
        lines = setMembership(lines, "resourcePacks", pack, enabled)
        lines = setMembership(lines, "incompatibleResourcePacks", pack, incompatible)
        return TextLines.join(lines, eol)
    }

    /**
     * Core line-edit: for the first [key]`:` line in [lines], parse its JSON array, add or drop
     * [pack] per [present], and rebuild the `key:[...]` line in place. If no `key:` line exists,
     * nothing happens when [present] is false; when true a fresh `key:["pack"]` line is added.
     */
    private fun setMembership(
        lines: MutableList<String>,
        key: String,
        pack: String,
        present: Boolean,
    ): MutableList<String> {
        val prefix = "$key:"
        // `startsWith` on the full `key:` prefix keeps `resourcePacks:` from matching
        // `incompatibleResourcePacks:` lines.
        val idx = lines.indexOfFirst { it.startsWith(prefix) }
        // Removing a pack from an absent line is a no-op, so no empty `key:[]` line is created.
        if (idx < 0 && !present) return lines

        val packs =
            if (idx >= 0) {
                parsePacks(lines[idx].substringAfter(prefix), key)
            } else {
                mutableListOf()
            }

        if (present) {
            // Never adds a second copy, but duplicates already present in the array are left
            // alone.
            if (pack !in packs) packs.add(pack)
        } else {
            // `remove` drops only the first occurrence. For example `["a","a"]` becomes `["a"]`.
            packs.remove(pack)
        }

        val array =
            JsonArray().also { arr -> packs.forEach { arr.add(JsonPrimitive(it)) } }
        // Compact serialisation keeps the array on one line, as `options.txt` requires. For
        // example `resourcePacks:["vanilla","file/MyPack.zip"]`.
        val rebuilt = "$key:${Json.compact.toJson(array)}"
        if (idx >= 0) {
            // Any later lines with the same key are left untouched.
            lines[idx] = rebuilt
        } else {
            TextLines.insertKeepingFinalNewline(lines, rebuilt)
        }
        return lines
    }

    /**
     * Parses a JSON array of string pack ids (e.g. `["vanilla","file/pack"]`), returning an empty
     * list if [raw] is not a valid array so a resource-pack line can always be rebuilt; non-blank
     * invalid content is warned about. [key] is the option name, used only for the warning
     * message.
     */
    private fun parsePacks(raw: String, key: String): MutableList<String> {
        val arr =
            runCatching { Json.compact.fromJson(raw, JsonArray::class.java) }.getOrNull()
        if (arr == null) {
            // A blank value is not warned about; other unparseable content is.
            if (raw.isNotBlank())
                Log.warn("options.txt $key is not a JSON array, rebuilding it (was: $raw)")
            return mutableListOf()
        }
        // `asString` turns number and boolean entries into their text, while nested arrays and
        // objects are silently dropped from the rebuilt line.
        return arr
            .mapNotNull { el -> if (el.isJsonPrimitive) el.asString else null }
            .toMutableList()
    }

    /**
     * Real-I/O side: reads [optionsFile] (treating a missing file as empty), updates the
     * `resourcePacks` and `incompatibleResourcePacks` arrays via [setPack], and writes it back
     * atomically.
     */
    fun apply(optionsFile: Path, pack: String, enabled: Boolean, incompatible: Boolean = false) {
        val content = FileIo.readTextOrEmpty(optionsFile)
        FileIo.writeAtomically(optionsFile, setPack(content, pack, enabled, incompatible))
    }
}
