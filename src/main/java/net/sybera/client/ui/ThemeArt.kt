package net.sybera.client.ui

import io.wispforest.owo.braid.framework.widget.Widget
import io.wispforest.owo.braid.widgets.basic.CustomDraw
import io.wispforest.owo.braid.widgets.basic.TextureWidget
import io.wispforest.owo.ui.core.OwoUIGraphics
import net.sybera.config.ImageFit

/** Draws theme images through the wizard palette. */
object ThemeArt {

    /** Draws [art] faded to [alpha], framed as a nine-slice when a patch is described. */
    fun paint(art: ImageArt, alpha: Double): Widget {
        // With no nine-slice the image is drawn with a plain texture widget, stretched or tiled
        // per its fit.
        val frame = art.patch ?: return TextureWidget(
            art.handle.id,
            wrap(art.fit),
            WizardPalette.image(alpha),
        )

        // Nine-slices use their own palette tint rather than WizardPalette.image.
        val tint = WizardPalette.patchImage(alpha)

        // Bounds are truncated, so a 10.9-wide area draws 10 pixels wide.
        return CustomDraw { graphics, bounds ->
            frame.draw(graphics as OwoUIGraphics, 0, 0, span(bounds.width()), span(bounds.height()), tint)
        }
    }

    private fun wrap(fit: ImageFit): TextureWidget.Wrap = when (fit) {
        ImageFit.STRETCH -> TextureWidget.Wrap.STRETCH
        ImageFit.TILE -> TextureWidget.Wrap.REPEAT
    }

    /** Truncates [value] to whole pixels. */
    private fun span(value: Double): Int = value.toInt()
}
