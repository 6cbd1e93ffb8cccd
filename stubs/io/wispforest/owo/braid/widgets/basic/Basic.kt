// Stand-in for owo-lib braid's basic widgets, which are not served here. They hold their values
// and children; none lays out or draws pixels.
package io.wispforest.owo.braid.widgets.basic

import io.wispforest.owo.braid.core.Alignment
import io.wispforest.owo.braid.core.Color
import io.wispforest.owo.braid.core.Insets
import io.wispforest.owo.braid.core.ListenableValue
import io.wispforest.owo.braid.framework.BuildContext
import io.wispforest.owo.braid.framework.proxy.WidgetState
import io.wispforest.owo.braid.framework.widget.StatefulWidget
import io.wispforest.owo.braid.framework.widget.Widget
import io.wispforest.owo.ui.core.OwoUIGraphics
import net.minecraft.class_2960
import org.joml.Matrix3x2f

/** A widget with at most one child. */
abstract class SingleChildWidget(val child: Widget?) : Widget() {
    override fun childWidgets(): List<Widget> = listOfNotNull(child)
}

class Align(val alignment: Alignment, child: Widget) : SingleChildWidget(child)

class Box(val color: Color, val outlined: Boolean, child: Widget? = null) : SingleChildWidget(child)

class Center(child: Widget) : SingleChildWidget(child)

class Padding(val insets: Insets, child: Widget? = null) : SingleChildWidget(child)

class Sized(val width: Double, val height: Double, child: Widget) : SingleChildWidget(child)

class Transform(val matrix: Matrix3x2f, child: Widget) : SingleChildWidget(child)

class TextureWidget(val texture: class_2960, val wrap: Wrap, val color: Color) : Widget() {
    enum class Wrap { STRETCH, REPEAT }
}

/** Draws through [drawer] with the bounds it is given. */
class CustomDraw(val drawer: (OwoUIGraphics, Bounds) -> Unit) : Widget() {
    class Bounds(private val width: Double, private val height: Double) {
        fun width(): Double = width
        fun height(): Double = height
    }
}

class EmptyWidget private constructor() : Widget() {
    companion object {
        @JvmField val INSTANCE = EmptyWidget()
    }
}

/** Takes the pointer: [configure] sets the enter, exit and click callbacks. */
class MouseArea(configure: (MouseArea) -> Unit, child: Widget) : SingleChildWidget(child) {
    var onEnter: () -> Unit = {}
        private set
    var onExit: () -> Unit = {}
        private set
    var onClick: (Double, Double, Int, Int) -> Boolean = { _, _, _, _ -> false }
        private set

    init {
        configure(this)
    }

    fun enterCallback(callback: () -> Unit) {
        onEnter = callback
    }

    fun exitCallback(callback: () -> Unit) {
        onExit = callback
    }

    fun clickCallback(callback: (x: Double, y: Double, button: Int, modifiers: Int) -> Boolean) {
        onClick = callback
    }
}

/** Rebuilds what [builder] gives whenever [listenable] changes. */
class ListenableBuilder(val listenable: ListenableValue<*>, val builder: () -> Widget) : StatefulWidget() {
    override fun createState(): WidgetState<*> = State()

    private class State : WidgetState<ListenableBuilder>() {
        private val changed = Runnable { setState {} }

        override fun init() = widget().listenable.addListener(changed)

        override fun didUpdateWidget(oldWidget: ListenableBuilder) {
            oldWidget.listenable.removeListener(changed)
            widget().listenable.addListener(changed)
        }

        override fun dispose() = widget().listenable.removeListener(changed)

        override fun build(context: BuildContext): Widget = widget().builder()
    }
}
