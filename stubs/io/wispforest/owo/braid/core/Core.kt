// Stand-in for owo-lib braid's core: the screen that hosts a widget tree, listenable values and
// the layout values (alignment, insets, colour). The library is not served here.
package io.wispforest.owo.braid.core

import io.wispforest.owo.braid.framework.BuildOwner
import io.wispforest.owo.braid.framework.Element
import io.wispforest.owo.braid.framework.widget.Widget
import net.minecraft.class_437

/** Mounts [root] on its first init, runs a frame on each render, and disposes the tree on removal. */
open class BraidScreen(private val root: Widget) : class_437() {
    private val owner = BuildOwner()
    var tree: Element? = null
        private set

    override fun init(width: Int, height: Int) {
        super.init(width, height)
        tree?.markDirty() ?: run { tree = Element(root, owner, 0).also { it.mount() } }
    }

    override fun render() = owner.frame()

    override fun removed() {
        owner.closed = true
        tree?.unmount()
    }
}

class ListenableValue<T>(private var value: T) {
    private val listeners = ArrayList<Runnable>()

    fun value(): T = value

    fun setValue(next: T) {
        if (next == value) return
        value = next
        listeners.toList().forEach { it.run() }
    }

    fun addListener(listener: Runnable) {
        listeners += listener
    }

    fun removeListener(listener: Runnable) {
        listeners -= listener
    }
}

class Alignment(val horizontal: Double, val vertical: Double) {
    companion object {
        @JvmField val TOP_LEFT = Alignment(0.0, 0.0)
        @JvmField val CENTER = Alignment(0.5, 0.5)
    }
}

class Insets(val top: Double, val bottom: Double, val left: Double, val right: Double) {
    companion object {
        fun all(inset: Double) = Insets(inset, inset, inset, inset)
        fun left(inset: Double) = Insets(0.0, 0.0, inset, 0.0)
        fun top(inset: Double) = Insets(inset, 0.0, 0.0, 0.0)
        fun bottom(inset: Double) = Insets(0.0, inset, 0.0, 0.0)
    }
}

class Color(val r: Double, val g: Double, val b: Double, val a: Double) {
    companion object {
        fun values(r: Double, g: Double, b: Double, a: Double) = Color(r, g, b, a)
    }
}
