// Stand-in for owo-lib braid's flex widgets, which are not served here.
package io.wispforest.owo.braid.widgets.flex

import io.wispforest.owo.braid.framework.widget.Widget

enum class MainAxisAlignment { START, CENTER }

enum class CrossAxisAlignment { CENTER }

/** Children side by side, with [separator] between each two. */
class Row(
    val main: MainAxisAlignment,
    val cross: CrossAxisAlignment,
    val separator: Widget?,
    val children: List<Widget>,
) : Widget() {
    constructor(main: MainAxisAlignment, cross: CrossAxisAlignment, children: List<Widget>) : this(main, cross, null, children)

    override fun childWidgets(): List<Widget> =
        if (separator == null) children else children.flatMapIndexed { i, child -> if (i == 0) listOf(child) else listOf(separator, child) }
}

/** Children one above the other. */
class Column(val main: MainAxisAlignment, val cross: CrossAxisAlignment, val children: List<Widget>) : Widget() {
    override fun childWidgets(): List<Widget> = children
}
