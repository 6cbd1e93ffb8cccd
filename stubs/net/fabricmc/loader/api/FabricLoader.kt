// Stand-in for Fabric Loader: holds the game directory and starts the client entrypoints that the
// fabric.mod.json files on the classpath name. The real loader is not served here.
package net.fabricmc.loader.api

import com.google.gson.JsonElement
import com.google.gson.JsonParser
import java.nio.file.Path
import net.fabricmc.api.ClientModInitializer

class FabricLoader private constructor() {
    /**
     * Settable in this stub; the real loader only reads the game directory.
     */
    var gameDir: Path = Path.of("run")

    val configDir: Path get() = gameDir.resolve("config")

    /** Creates each class named under `entrypoints.client` of every fabric.mod.json and calls onInitializeClient. */
    fun startClient() {
        val loader = Thread.currentThread().contextClassLoader
        for (url in loader.getResources("fabric.mod.json")) {
            val mod = url.openStream().use { JsonParser.parseReader(it.reader()).asJsonObject }
            val client = mod.getAsJsonObject("entrypoints")?.getAsJsonArray("client") ?: continue
            for (entry in client) {
                val name = entry.className()
                val initializer = Class.forName(name, true, loader).getDeclaredConstructor().newInstance()
                (initializer as ClientModInitializer).onInitializeClient()
            }
        }
    }

    private fun JsonElement.className(): String =
        if (isJsonObject) asJsonObject.get("value").asString else asString

    companion object {
        private val INSTANCE = FabricLoader()

        fun getInstance(): FabricLoader = INSTANCE
    }
}
