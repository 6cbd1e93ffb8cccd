package net.sybera.client.ui

import io.wispforest.owo.braid.core.Color
import net.sybera.config.CardTheme
import net.sybera.util.Colors

/**
 * Theme colors as braid [Color]s composed with a presence [fade], so present,
 * entering, and leaving surfaces all animate color only.
 */
object WizardPalette {
    /**
     * The fade multiplies only the alpha, so a theme color that is already translucent stays
     * proportionally fainter.
     */
    fun of(argb: Int, fade: Double): Color = Color.values(
        Colors.red(argb) / 255.0,
        Colors.green(argb) / 255.0,
        Colors.blue(argb) / 255.0,
        Colors.alpha(argb) / 255.0 * fade,
    )

    /**
     * A hover of 0 gives the plain outline and 1 gives the hover color.
     */
    fun outline(card: CardTheme, hover: Double, fade: Double): Color =
        of(Colors.blend(card.outline, card.outlineHover, hover), fade)

    /** A white tint at [alpha], keeping the source art's own channels. */
    fun image(alpha: Double): Color = Color.values(1.0, 1.0, 1.0, alpha)

    /** [image] as owo's Color. */
    fun patchImage(alpha: Double): io.wispforest.owo.ui.core.Color =
        io.wispforest.owo.ui.core.Color(1f, 1f, 1f, alpha.toFloat())
}
