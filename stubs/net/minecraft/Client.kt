// Stand-in for the Minecraft client (class_310) and the parts of it the mod reaches: the window
// (class_1041), text renderer (class_327), options (class_315), resource pack manager (class_3283),
// screens (class_437, class_442) and key input (class_11908). The game itself is not served here.
package net.minecraft

import com.google.gson.Gson
import com.google.gson.JsonArray
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.CompletableFuture
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents

class class_310 private constructor(gameDir: Path) {
    private val window = class_1041()
    private val textures = class_1060()
    private val sounds = class_1144()
    private val packs = class_3283(gameDir)

    @JvmField val field_1772 = class_327()
    @JvmField val field_1690 = class_315(gameDir)

    /** The screen on display, or null. */
    var screen: class_437? = null
        private set

    fun method_22683(): class_1041 = window

    fun method_1531(): class_1060 = textures

    fun method_1483(): class_1144 = sounds

    fun method_1520(): class_3283 = packs

    /** Removes the old screen, initialises the new one at the window size, then fires AFTER_INIT. */
    fun method_1507(next: class_437?) {
        screen?.removed()
        screen = next
        next?.let(::initScreen)
    }

    /** Initialises [screen] at the window size again, as a resize does. */
    fun initScreen(screen: class_437) {
        screen.init(window.method_4486(), window.method_4502())
        ScreenEvents.AFTER_INIT.invoker().afterInit(this, screen, window.method_4486(), window.method_4502())
    }

    /** Reloads resources from the enabled packs. */
    fun method_1521(): CompletableFuture<Void> {
        // Only prints and completes at once; the game reloads resources in the background.
        println("[resources] reloaded with packs: ${packs.enabled.joinToString(", ")}")
        return CompletableFuture.completedFuture(null)
    }

    /** Runs one frame of the current screen. */
    fun runFrame() {
        screen?.render()
    }

    companion object {
        private var instance: class_310? = null

        /** Starts the client for [gameDir]; the host calls this once. */
        fun start(gameDir: Path): class_310 = class_310(gameDir).also { instance = it }

        fun method_1551(): class_310 = instance ?: error("the client has not been started")
    }
}

/** The window; its scaled size is what the host sets. */
class class_1041 {
    var width = 427
    var height = 240

    fun method_4486(): Int = width

    fun method_4502(): Int = height
}

/** Fixed-width text: 6 pixels a character, 9 high. */
class class_327 {
    @JvmField val field_2000 = 9

    /**
     * Every character is 6 pixels here, unlike the game's font, where glyph widths differ.
     */
    fun method_1727(text: String): Int = text.length * 6
}

/** `options.txt` as `key:value` lines; `resourcePacks` is a JSON array. */
class class_315(gameDir: Path) {
    private val file = gameDir.resolve("options.txt")
    private val values = LinkedHashMap<String, String>()

    /** The enabled resource packs. */
    @JvmField var field_1887: MutableList<String> = mutableListOf()

    fun method_1636() {
        values.clear()
        if (Files.exists(file)) {
            for (line in Files.readAllLines(file)) {
                val colon = line.indexOf(':')
                if (colon > 0) values[line.substring(0, colon)] = line.substring(colon + 1)
            }
        }
        field_1887 = runCatching { Gson().fromJson(values["resourcePacks"], JsonArray::class.java).map { it.asString } }
            .getOrNull().orEmpty().toMutableList()
    }

    fun method_1640() {
        values["resourcePacks"] = Gson().toJson(field_1887)
        Files.createDirectories(file.parent)
        Files.write(file, values.map { (key, value) -> "$key:$value" })
    }
}

/** Enables the packs that exist: `vanilla`, and `file/<name>` for each entry of `resourcepacks/`. */
class class_3283(private val gameDir: Path) {
    var enabled: List<String> = listOf("vanilla")
        private set

    fun method_14447(names: Collection<String>) {
        enabled = names.filter { it == "vanilla" || it.startsWith("file/") && Files.exists(gameDir.resolve("resourcepacks").resolve(it.removePrefix("file/"))) }
    }
}

/** A screen. Escape closes it when [method_25422] says so. */
open class class_437 {
    var width = 0
        private set
    var height = 0
        private set

    open fun init(width: Int, height: Int) {
        this.width = width
        this.height = height
    }

    open fun render() {}

    open fun removed() {}

    open fun method_25422(): Boolean = true

    open fun method_25404(input: class_11908): Boolean {
        if (input.comp_4795() == 256 && method_25422()) {
            class_310.method_1551().method_1507(null)
            return true
        }
        return false
    }
}

/** The title screen. */
class class_442 : class_437() {
    override fun method_25422(): Boolean = false
}

/** A key press. */
class class_11908(private val key: Int) {
    fun comp_4795(): Int = key
}
