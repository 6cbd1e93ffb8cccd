// The stand-in host: does the game's part and no more. It loads the options, starts the mods
// through the loader stand-in, registers client commands, opens the title screen, then reads one
// command a line from standard input (see the README). The game itself is not served here.
package net.minecraft.client.main

import com.mojang.brigadier.CommandDispatcher
import io.wispforest.owo.braid.core.BraidScreen
import io.wispforest.owo.braid.framework.Element
import io.wispforest.owo.braid.widgets.basic.CustomDraw
import io.wispforest.owo.braid.widgets.basic.MouseArea
import io.wispforest.owo.braid.widgets.basic.Sized
import io.wispforest.owo.braid.widgets.basic.TextureWidget
import io.wispforest.owo.braid.widgets.flex.Column
import io.wispforest.owo.braid.widgets.flex.Row
import io.wispforest.owo.braid.widgets.label.Label
import io.wispforest.owo.ui.core.OwoUIGraphics
import java.nio.file.Files
import java.nio.file.Path
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource
import net.fabricmc.loader.api.FabricLoader
import net.minecraft.class_1043
import net.minecraft.class_11908
import net.minecraft.class_1144
import net.minecraft.class_310
import net.minecraft.class_3414
import net.minecraft.class_442
import net.minecraft.class_7923

object Main {
    private lateinit var client: class_310
    private val dispatcher = CommandDispatcher<FabricClientCommandSource>()
    private val source = FabricClientCommandSource()
    private var hovered: Element? = null

    @JvmStatic
    fun main(args: Array<String>) {
        // Only --gameDir is read here, with run when it is absent; the game's launcher takes many
        // more options and defaults the folder to the working directory.
        val dir = args.indexOf("--gameDir").let { if (it >= 0) args[it + 1] else "run" }
        start(Path.of(dir))
        val input = System.`in`.bufferedReader()
        // Unlike the game's render loop, frames run only during a wait command, so nothing
        // advances between input lines.
        while (true) {
            val line = input.readLine() ?: break
            println("> $line")
            if (!command(line.trim())) break
        }
        client.method_1507(null)
    }

    fun start(gameDir: Path) {
        Files.createDirectories(gameDir)
        FabricLoader.getInstance().gameDir = gameDir
        client = class_310.start(gameDir)
        client.field_1690.method_1636()
        // Sound events come from the sounds.json files on the classpath, not from the game's
        // built-in list.
        class_1144.DEFINED.keys.forEach { class_7923.field_41172.register(it, class_3414.method_47908(it)) }
        FabricLoader.getInstance().startClient()
        // The registry access is passed as null here, where Fabric API hands the callback a real
        // one.
        ClientCommandRegistrationCallback.EVENT.invoker().register(dispatcher, null)
        client.method_1507(class_442())
    }

    /** Runs one host command; false for `quit`. */
    fun command(line: String): Boolean {
        val words = line.split(Regex("\\s+"))
        try {
            when {
                line.startsWith("/") -> runCommand(line.substring(1))
                words[0] == "look" -> look()
                words[0] == "wait" -> runFrames(words[1].toLong())
                words[0] == "hover" -> hover(clickable(words[1].toInt()))
                // With no real mouse, a click enters the area first and then calls onClick with
                // position 0,0 and button 0.
                words[0] == "click" -> clickable(words[1].toInt()).let { hover(it); (it.widget as MouseArea).onClick(0.0, 0.0, 0, 0) }
                words[0] == "esc" -> client.screen?.method_25404(class_11908(256))
                words[0] == "resize" -> resize(words[1].toInt(), words[2].toInt())
                words[0] == "title" -> client.method_1507(class_442())
                words[0] == "quit" -> return false
                line.isEmpty() -> {}
                else -> println("unknown command: $line (look, wait MS, hover N, click N, esc, resize W H, title, /..., quit)")
            }
        } catch (e: Exception) {
            println("error: ${e.message}")
        }
        return true
    }

    private fun runCommand(command: String) {
        runCatching { dispatcher.execute(command, source) }.onFailure { println("[chat] ${it.message}") }
    }

    /** Frames at about 60 a second for [ms] milliseconds of real time. */
    private fun runFrames(ms: Long) {
        val end = System.nanoTime() + ms * 1_000_000
        do {
            client.runFrame()
            Thread.sleep(16)
        } while (System.nanoTime() < end)
    }

    private fun resize(width: Int, height: Int) {
        client.method_22683().width = width
        client.method_22683().height = height
        client.screen?.let(client::initScreen)
    }

    /** The mouse areas of the screen, in tree order. */
    private fun clickables(): List<Element> {
        val found = ArrayList<Element>()
        fun walk(e: Element) {
            if (e.widget is MouseArea) found += e
            e.children.forEach(::walk)
        }
        (client.screen as? BraidScreen)?.tree?.let(::walk)
        return found
    }

    private fun clickable(n: Int): Element =
        clickables().getOrNull(n - 1) ?: throw IllegalArgumentException("no clickable $n on this screen")

    private fun hover(area: Element) {
        if (hovered === area) return
        hovered?.takeIf { it.mounted }?.let { (it.widget as MouseArea).onExit() }
        hovered = area
        (area.widget as MouseArea).onEnter()
    }

    private fun look() {
        val screen = client.screen ?: return println("[screen none]")
        println("[screen ${screen.javaClass.simpleName} ${screen.width}x${screen.height}]")
        var clickable = 0
        fun walk(e: Element, indent: String, sized: Sized?) {
            when (val w = e.widget) {
                is Label -> if (visible(w)) println(indent + w.text)
                is Row -> if (e.find { it.widget is Column } == null) {
                    val text = e.labels().joinToString("") { it.text.string }
                    if (text.isNotEmpty()) println(indent + text)
                    return
                }
                is MouseArea -> {
                    println("$indent[${++clickable}]")
                    e.children.forEach { walk(it, "$indent  ", sized) }
                    return
                }
                is TextureWidget -> println(indent + describe(w))
                is CustomDraw -> {
                    val graphics = OwoUIGraphics()
                    w.drawer(graphics, CustomDraw.Bounds(sized?.width ?: 0.0, sized?.height ?: 0.0))
                    graphics.drawn.forEach { println(indent + it) }
                }
            }
            e.children.forEach { walk(it, indent, e.widget as? Sized ?: sized) }
        }
        (screen as? BraidScreen)?.tree?.let { walk(it, "", null) }
    }

    private fun visible(label: Label): Boolean = (label.style.color?.a ?: 1.0) > 0.0

    private fun Element.find(test: (Element) -> Boolean): Element? =
        if (test(this)) this else children.firstNotNullOfOrNull { it.find(test) }

    private fun Element.labels(): List<Label> =
        listOfNotNull((widget as? Label)?.takeIf(::visible)) + children.flatMap { it.labels() }

    private fun describe(w: TextureWidget): String {
        val texture = client.method_1531().get(w.texture) as? class_1043 ?: return "<image ${w.texture} missing>"
        return "<image ${w.texture} ${texture.textureWidth}x${texture.textureHeight} uploads ${texture.uploads}>"
    }
}
