/*
 * Builds a centred column of TypedLines that shares one character budget across wrapped lines.
 * Each line gets what remains of visibleChars after the consumed counts of the lines before it.
 */
package net.sybera.client.ui

import io.wispforest.owo.braid.core.Color
import io.wispforest.owo.braid.core.Insets
import io.wispforest.owo.braid.framework.BuildContext
import io.wispforest.owo.braid.framework.widget.StatelessWidget
import io.wispforest.owo.braid.framework.widget.Widget
import io.wispforest.owo.braid.widgets.basic.EmptyWidget
import io.wispforest.owo.braid.widgets.basic.Padding
import io.wispforest.owo.braid.widgets.flex.Column
import io.wispforest.owo.braid.widgets.flex.CrossAxisAlignment
import io.wispforest.owo.braid.widgets.flex.MainAxisAlignment

/** Wrapped [lines] typed out up to [visibleChars] characters, one [TypedLine] per line. */
class TypedText(
    private val lines: List<WrappedLine>,
    private val visibleChars: Int,
    private val color: Color,
) : StatelessWidget() {

    override fun build(context: BuildContext): Widget {
        if (color.a < MIN_VISIBLE_ALPHA) return EmptyWidget.INSTANCE

        val shown = buildList {
            var lineStart = 0
            for (line in lines) {
                // Lines the budget has not reached are not built. For example, visibleChars 0
                // yields an empty column.
                if (visibleChars <= lineStart) break

                val visible = (visibleChars - lineStart).coerceAtMost(line.text.length)
                add(Padding(Insets.bottom(1.0), TypedLine(line.text, visible, color)))
                // The budget advances by consumed, not text length. For example, with lines "ab"
                // (consumed 3) and "cd" (consumed 2) and visibleChars 4, the first line shows 2
                // and the second shows 1.
                lineStart += line.consumed
            }
        }

        return Column(
            MainAxisAlignment.START,
            CrossAxisAlignment.CENTER,
            shown,
        )
    }
}
