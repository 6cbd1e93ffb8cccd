package net.sybera.apply

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.nio.file.Files
import java.nio.file.Path
import net.sybera.util.FileIo
import net.sybera.util.Json
import net.sybera.util.Log
import net.sybera.util.SafePaths

/**
 * Applies one `mod_config` directive: set a single value at a dotted [path] inside a gson
 * (pretty) JsonObject config file located under the instance `config/` directory. The file is
 * read-modified-rewritten so foreign keys survive; the target is resolved via
 * [SafePaths.resolveInside].
 */
object ModConfigWriter {

    /**
     * Sets [value] at the dotted [path] (e.g. `general.threshold`) inside [root], modifying it in
     * place and creating intermediate objects as needed.
     *
     * @throws IllegalArgumentException if [path] is blank, and [IllegalStateException] if an
     *   existing intermediate node is present but not a JSON object.
     */
    fun setPath(root: JsonObject, path: String, value: JsonElement) {
        require(path.isNotBlank()) { "mod_config path must not be blank" }
        // Keys are taken as-is, so an empty segment is a real key. For example `a..b` walks `a`
        // and then `""` before setting `b`.
        val keys = path.split(".")
        var node: JsonObject = root
        for ((i, key) in keys.dropLast(1).withIndex()) {
            val existing = node.get(key)
            node = when {
                // A JSON null intermediate is treated like an absent one and replaced by a fresh
                // object, not reported as a non-object.
                existing == null || existing.isJsonNull -> JsonObject().also { node.add(key, it) }
                existing.isJsonObject -> existing.asJsonObject
                else ->
                    error(
                        "mod_config path '$path' crosses non-object node '${keys.take(i + 1).joinToString(".")}'"
                    )
            }
        }
        // The leaf is overwritten whatever it held before, including a whole object subtree.
        node.add(keys.last(), value)
    }

    /**
     * Real-I/O side: resolves [relFile] under [configDir], parses it as a JsonObject (a missing
     * file starts from an empty object; a non-object or unparseable one does too, noted at WARN),
     * applies [path] = [value], creating intermediate objects as required, and writes it back
     * pretty-printed and atomically.
     */
    fun apply(configDir: Path, relFile: String, path: String, value: JsonElement) {
        // Resolved before anything is read or written, so a rejected path touches no file.
        val target = SafePaths.resolveInside(configDir, relFile)
        val root = readObject(target)
        setPath(root, path, value)
        FileIo.writeAtomically(target, Json.pretty.toJson(root))
    }

    private fun readObject(target: Path): JsonObject {
        // A missing file is not an error. The first apply creates it from an empty object.
        if (!Files.exists(target)) return JsonObject()
        val parsed =
            runCatching {
                    // gson returns null for empty input, so an empty file takes the same
                    // warn-and-reset path as a malformed one.
                    Json.pretty.fromJson(FileIo.readTextOrEmpty(target), JsonElement::class.java)
                }
                .getOrNull()
        // Falling back to an empty object means the rewrite drops the file's previous content
        // entirely.
        return parsed?.takeIf { it.isJsonObject }?.asJsonObject
            ?: run {
                Log.warn("mod config $target is not a JSON object, starting from an empty one")
                JsonObject()
            }
    }
}
