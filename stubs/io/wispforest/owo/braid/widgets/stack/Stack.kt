// Stand-in for owo-lib braid's stack widget, which is not served here.
package io.wispforest.owo.braid.widgets.stack

import io.wispforest.owo.braid.core.Alignment
import io.wispforest.owo.braid.framework.widget.Widget

/** Children drawn over each other, the first at the bottom. */
class Stack(val alignment: Alignment, val children: List<Widget>) : Widget() {
    override fun childWidgets(): List<Widget> = children
}
