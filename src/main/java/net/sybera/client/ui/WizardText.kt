package net.sybera.client.ui

import io.wispforest.owo.braid.core.Alignment
import io.wispforest.owo.braid.core.Color
import io.wispforest.owo.braid.framework.widget.Widget
import io.wispforest.owo.braid.widgets.basic.Align
import io.wispforest.owo.braid.widgets.basic.EmptyWidget
import io.wispforest.owo.braid.widgets.basic.Sized
import io.wispforest.owo.braid.widgets.basic.Transform
import io.wispforest.owo.braid.widgets.label.Label
import io.wispforest.owo.braid.widgets.label.LabelStyle

import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_327

import org.joml.Matrix3x2f

internal const val MIN_VISIBLE_ALPHA = 0.04
private const val LINE_SPACING = 1.0

/** A label drawn in a fixed [color]. */
fun styledLabel(
    color: Color,
    text: String,
    softWrap: Boolean = false,
): Label =
    Label(
        LabelStyle(null, color, null, false),
        softWrap,
        class_2561.method_43470(text),
    )

/**
 * A block of [visibleChars] of [text] typed across its real [wrapWidth]-wide line breaks, laid out at
 * natural width and only then rendered at [scale] (about the block centre).
 */
fun scaledTypedBlock(
    text: String,
    visibleChars: Int,
    wrapWidth: Double,
    color: Color,
    scale: Double,
): Widget {
    val lines = wrap(text, wrapWidth)
    if (lines.isEmpty()) return EmptyWidget.INSTANCE
    // The minimum of 1 keeps the block from collapsing when every line measures zero wide, such as
    // a lone space.
    val blockW = lines.maxOf { textWidth(it.text) }.coerceAtLeast(1.0)
    val blockH = lines.size * lineHeight()
    val block = Sized(blockW, blockH, TypedText(lines, visibleChars, color))
    val scaled = Transform(Matrix3x2f().scale(scale.toFloat()), block)
    // The outer size is the scaled footprint, so the layout reserves blockW * scale while the
    // inner block is still laid out at its natural width.
    return Sized(
        blockW * scale,
        blockH * scale,
        Align(Alignment.CENTER, scaled),
    )
}

/**
 * This uses the same wrap and line height as scaledTypedBlock, so it equals that widget's height
 * without building it.
 */
fun scaledBlockHeight(
    text: String,
    wrapWidth: Double,
    scale: Double,
): Double = wrap(text, wrapWidth).size * lineHeight() * scale

private fun font(): class_327 = class_310.method_1551().field_1772

/** Font height plus [LINE_SPACING]. */
fun lineHeight(): Double = font().field_2000 + LINE_SPACING

fun textWidth(text: String): Double = font().method_1727(text).toDouble()

fun wrap(
    text: String,
    maxWidth: Double,
): List<WrappedLine> {
    val f = font()
    return wrapWith(text, maxWidth) { f.method_1727(it.toString()).toDouble() }
}

/**
 * Word-aware wrapping at [maxWidth]: break at the last space when the word overflows, dropping that
 * space and carrying the rest onto the following line. Widths come from [widthOf], so the geometry
 * is pluggable.
 */
fun wrapWith(
    text: String,
    maxWidth: Double,
    widthOf: (Char) -> Double,
): List<WrappedLine> {
    if (text.isEmpty()) return emptyList()
    // A non-positive width could never fit anything, so the whole text becomes one line instead of
    // one line per character.
    if (maxWidth <= 0.0) return listOf(WrappedLine(text, text.length))
    val lines = mutableListOf<WrappedLine>()
    val builder = StringBuilder()
    var width = 0.0
    var lastSpace = -1
    var widthAtLastSpace = 0.0
    for (char in text) {
        val charWidth = widthOf(char)
        // The builder is non-empty before it can break, so a single character wider than maxWidth
        // still stands on its own line and every pass makes progress.
        if (builder.isNotEmpty() && width + charWidth > maxWidth) {
            if (lastSpace >= 0) {
                // consumed is lastSpace + 1 because the dropped space still counts against the
                // source. With "ab cd" breaking at 'd', the line is "ab", consumed 3, and "c" is
                // carried.
                lines += WrappedLine(builder.substring(0, lastSpace), lastSpace + 1)
                val carried = builder.substring(lastSpace + 1)
                builder.setLength(0)
                builder.append(carried)
                // widthAtLastSpace includes the space itself, so what remains is exactly the width
                // of the carried characters.
                width -= widthAtLastSpace
            } else {
                // A space that overflows is the break itself: it counts as consumed and is not
                // carried, so the next line does not start with it.
                val dropped = if (char == ' ') 1 else 0
                lines += WrappedLine(builder.toString(), builder.length + dropped)
                builder.setLength(0)
                width = 0.0
                if (dropped == 1) continue
            }
            // A carried fragment never holds a space (the last one was just consumed), so no
            // earlier break point survives.
            lastSpace = -1
        }
        if (char == ' ') {
            lastSpace = builder.length
            widthAtLastSpace = width + charWidth
        }
        builder.append(char)
        width += charWidth
    }
    if (builder.isNotEmpty()) lines += WrappedLine(builder.toString(), builder.length)
    return lines
}
