// Stand-in for Minecraft's sound events (class_3414), sound instances (class_1113, class_1109),
// sound manager (class_1144) and the sound registry (class_2378, class_7923). Playing prints the id;
// what no sounds.json on the classpath names is skipped with a warning, as the game does.
package net.minecraft

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.net.JarURLConnection

class class_3414 private constructor(val id: class_2960) {
    companion object {
        fun method_47908(id: class_2960): class_3414 = class_3414(id)
    }
}

interface class_1113 {
    val sound: class_3414
}

class class_1109 private constructor(override val sound: class_3414, val pitch: Float, val volume: Float) : class_1113 {
    companion object {
        fun method_4757(event: class_3414, pitch: Float, volume: Float): class_1109 = class_1109(event, pitch, volume)
    }
}

/** A registry of ids. */
class class_2378<T> {
    private val entries = LinkedHashMap<class_2960, T>()

    fun register(id: class_2960, value: T) {
        // A repeated id quietly replaces the earlier value in this stub, whereas the game's
        // registries refuse a duplicate key.
        entries[id] = value
    }

    fun method_10235(): Set<class_2960> = entries.keys
}

object class_7923 {
    @JvmField
    val field_41172 = class_2378<class_3414>()
}

class class_1144 {
    /**
     * This stub only prints the id or a warning, while the game's sound manager plays the sound;
     * pitch and volume are never read here.
     */
    fun method_4873(instance: class_1113) {
        val id = instance.sound.id
        val files = DEFINED[id]
        val missing = files?.firstOrNull { loader().getResource(soundFile(it, id)) == null }
        when {
            files == null -> println("[sound] warning: unknown sound event $id, skipped")
            missing != null -> println("[sound] warning: sound file ${soundFile(missing, id)} of $id is absent, skipped")
            else -> println("[sound] $id")
        }
    }

    companion object {
        /** Each sound event that a `assets/<ns>/sounds.json` on the classpath names, with its sound names. */
        val DEFINED: Map<class_2960, List<String>> by lazy { readSoundsJson() }

        private fun loader(): ClassLoader = Thread.currentThread().contextClassLoader

        private fun soundFile(name: String, event: class_2960): String {
            val id = if (':' in name) class_2960.method_60654(name) else class_2960.method_60655(event.method_12836(), name)
            return "assets/${id.method_12836()}/sounds/${id.toString().substringAfter(':')}.ogg"
        }

        /**
         * Read from the classpath once, not through the game's resource manager, so resource packs
         * and reloads don't change it.
         */
        private fun readSoundsJson(): Map<class_2960, List<String>> {
            val found = LinkedHashMap<class_2960, List<String>>()
            for (namespace in namespaces()) {
                for (url in loader().getResources("assets/$namespace/sounds.json")) {
                    val root = url.openStream().use { JsonParser.parseReader(it.reader()).asJsonObject }
                    for ((path, entry) in root.entrySet()) {
                        val sounds = (entry as JsonObject).getAsJsonArray("sounds").map {
                            if (it.isJsonObject) it.asJsonObject.get("name").asString else it.asString
                        }
                        found[class_2960.method_60655(namespace, path)] = sounds
                    }
                }
            }
            return found
        }

        /** The folder names under `assets/` in every classpath root, directories and jars alike. */
        private fun namespaces(): Set<String> {
            val names = LinkedHashSet<String>()
            for (url in loader().getResources("assets")) {
                when (url.protocol) {
                    "file" -> File(url.toURI()).listFiles()?.filter { it.isDirectory }?.forEach { names += it.name }
                    "jar" -> (url.openConnection() as JarURLConnection).jarFile.entries().asSequence()
                        .map { it.name }.filter { it.startsWith("assets/") && it.count { c -> c == '/' } >= 2 }
                        .forEach { names += it.split('/')[1] }
                }
            }
            return names
        }
    }
}
