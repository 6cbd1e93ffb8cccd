package net.sybera.client.ui

import io.wispforest.owo.braid.core.Color
import io.wispforest.owo.braid.framework.BuildContext
import io.wispforest.owo.braid.framework.widget.StatelessWidget
import io.wispforest.owo.braid.framework.widget.Widget
import io.wispforest.owo.braid.widgets.basic.EmptyWidget
import io.wispforest.owo.braid.widgets.flex.CrossAxisAlignment
import io.wispforest.owo.braid.widgets.flex.MainAxisAlignment
import io.wispforest.owo.braid.widgets.flex.Row

/**
 * One line of typed text: the first [visibleChars] characters, each with its own pop. Untyped
 * characters take no space, so the line centres as it fills.
 */
class TypedLine(
    private val text: String,
    private val visibleChars: Int,
    private val color: Color,
) : StatelessWidget() {

    override fun build(context: BuildContext): Widget {
        // Almost fully transparent text (alpha below MIN_VISIBLE_ALPHA) is not built at all.
        if (color.a < MIN_VISIBLE_ALPHA) return EmptyWidget.INSTANCE

        // Clamps the count, so a negative count shows nothing and one past the end shows the whole
        // line.
        val shown = text.take(visibleChars.coerceIn(0, text.length))
        if (shown.isEmpty()) return EmptyWidget.INSTANCE

        return Row(
            MainAxisAlignment.CENTER,
            CrossAxisAlignment.CENTER,
            shown.map { CharPop(it, color) },
        )
    }
}
