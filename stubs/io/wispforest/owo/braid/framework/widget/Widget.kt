// Stand-in for owo-lib braid's widget types, which are not served here: widgets hold their values
// and children; the mounted tree lives in Element.
package io.wispforest.owo.braid.framework.widget

import io.wispforest.owo.braid.framework.BuildContext
import io.wispforest.owo.braid.framework.proxy.WidgetState

abstract class Widget {
    /** Matches this widget to the old one at its place on a rebuild, with its class. */
    var widgetKey: Key? = null
        private set

    fun key(key: Key): Widget = apply { widgetKey = key }

    /** The widgets directly under this one, for those that do not build their own. */
    open fun childWidgets(): List<Widget> = emptyList()
}

data class Key(val value: String) {
    companion object {
        fun of(value: String): Key = Key(value)
    }
}

abstract class StatelessWidget : Widget() {
    abstract fun build(context: BuildContext): Widget
}

abstract class StatefulWidget : Widget() {
    abstract fun createState(): WidgetState<*>
}
