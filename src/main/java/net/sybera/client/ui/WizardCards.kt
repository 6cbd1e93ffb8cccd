package net.sybera.client.ui

import io.wispforest.owo.braid.core.Alignment
import io.wispforest.owo.braid.core.Color
import io.wispforest.owo.braid.core.Insets
import io.wispforest.owo.braid.framework.widget.Widget
import io.wispforest.owo.braid.widgets.basic.Box
import io.wispforest.owo.braid.widgets.basic.Center
import io.wispforest.owo.braid.widgets.basic.Padding
import io.wispforest.owo.braid.widgets.basic.Sized
import io.wispforest.owo.braid.widgets.basic.TextureWidget
import io.wispforest.owo.braid.widgets.flex.Column
import io.wispforest.owo.braid.widgets.flex.CrossAxisAlignment
import io.wispforest.owo.braid.widgets.flex.MainAxisAlignment
import io.wispforest.owo.braid.widgets.stack.Stack
import net.sybera.config.CardTheme
import net.sybera.config.Choice

/**
 * The card widgets: a full card carries the preview image above the title and
 * description, a compact card is a title over an optional description, and the
 * back button is a box holding a centered label.
 *
 * All of the geometry here is unscaled.
 */
object WizardCards {
    /**
     * The unscaled height of a card's content for [choice]: the preview and its
     * gap (full cards only), the title, and the description only when there is one.
     */
    fun contentHeight(choice: Choice, innerW: Double, compact: Boolean): Double {
        // The width is divided by the scale because the text is wrapped unscaled and drawn scaled
        // up, so the wrapped lines fill innerW once they are scaled.
        val title = scaledBlockHeight(choice.title, innerW / TITLE_SCALE, TITLE_SCALE)
        val description = scaledBlockHeight(choice.description, innerW / DESC_SCALE, DESC_SCALE)
        // An empty description adds no gap, which matches descriptionBlock returning null for it;
        // the two must stay in step or the measured height drifts from the drawn one.
        val body = if (description <= 0.0) 0.0 else DESC_GAP + description

        // A compact card has no preview above its text.
        return if (compact) title + body else IMG + IMG_GAP + title + body
    }

    /** A selectable card sized to (cardW, cardH). */
    fun card(
        choice: Choice,
        theme: CardTheme,
        preview: TextureHandle?,
        cardImage: ImageArt?,
        innerW: Double,
        compact: Boolean,
        cardW: Double,
        cardH: Double,
        alpha: Double,
        hover: Double,
    ): Widget {
        // The outline is computed once and reused both for the card border and for the preview
        // frame in a full card.
        val outline = WizardPalette.outline(theme, hover, alpha)
        val content = if (compact) {
            compactContent(choice, theme, innerW, alpha)
        } else {
            fullContent(choice, theme, preview, innerW, alpha, outline)
        }
        return chrome(
            cardW, cardH, WizardPalette.of(theme.fill, alpha), outline,
            cardImage, alpha, Padding(Insets.all(PAD), content),
        )
    }

    /** The back button: a box as wide as its label plus padding. */
    fun back(theme: CardTheme, alpha: Double, hover: Double): Widget {
        val label = "< Back"
        // The width is measured from the label itself, so changing the text resizes the button.
        val width = textWidth(label) + 23.0
        return chrome(
            width, backHeight(),
            WizardPalette.of(theme.fill, alpha), WizardPalette.outline(theme, hover, alpha), null, alpha,
            Center(styledLabel(WizardPalette.of(theme.title, alpha), label)),
        )
    }

    /** The back button is one line plus its padding. */
    fun backHeight(): Double = lineHeight() + 15.0

    /** Draws [content] in a sized, outlined, filled box over [image]. */
    private fun chrome(
        w: Double, h: Double, fill: Color, outline: Color, image: ImageArt?, imageAlpha: Double, content: Widget,
    ): Widget {
        // The outlined box sits above the art in the stack, so the border and content draw over
        // the card image.
        val box = Box(outline, outlined = true, content)
        val layered = if (image == null) {
            box
        } else {
            Stack(
                Alignment.TOP_LEFT,
                listOf(
                    Sized(w, h, ThemeArt.paint(image, imageAlpha)),
                    box,
                ),
            )
        }
        // The fill is the outermost layer, so it shows behind both the image and the content.
        return Sized(w, h, Box(fill, outlined = false, layered))
    }

    private fun fullContent(
        choice: Choice,
        theme: CardTheme,
        preview: TextureHandle?,
        innerW: Double,
        alpha: Double,
        outline: Color,
    ): Widget {
        // Without a preview texture, a box in the card's fill keeps the IMG square in place, so
        // full cards keep one height whether or not a preview exists.
        val image = preview?.let {
            TextureWidget(it.id, TextureWidget.Wrap.STRETCH, WizardPalette.image(alpha))
        } ?: Box(WizardPalette.of(theme.fill, alpha), outlined = false)
        return Column(
            main = MainAxisAlignment.START,
            cross = CrossAxisAlignment.CENTER,
            children = buildList {
                // The frame is IMG square, and the image inside is inset by IMG_BORDER on each
                // side, so the art draws at IMG - 2 = 97 units.
                add(
                    Sized(
                        IMG, IMG,
                        Box(outline, outlined = true, Padding(Insets.all(IMG_BORDER), image)),
                    ),
                )
                add(Padding(Insets.top(IMG_GAP), titleBlock(choice, theme, innerW, alpha)))
                descriptionBlock(choice, theme, innerW, alpha)?.let(::add)
            },
        )
    }

    /**
     * The content is centered vertically because a compact card has no image to anchor it at the
     * top.
     */
    private fun compactContent(choice: Choice, theme: CardTheme, innerW: Double, alpha: Double): Widget =
        Column(
            main = MainAxisAlignment.CENTER,
            cross = CrossAxisAlignment.CENTER,
            children = buildList {
                add(titleBlock(choice, theme, innerW, alpha))
                descriptionBlock(choice, theme, innerW, alpha)?.let(::add)
            },
        )

    /**
     * Passing the full length as the typed count shows the whole title at once.
     */
    private fun titleBlock(choice: Choice, theme: CardTheme, innerW: Double, alpha: Double): Widget =
        scaledTypedBlock(
            choice.title,
            choice.title.length,
            innerW / TITLE_SCALE,
            WizardPalette.of(theme.title, alpha),
            TITLE_SCALE,
        )

    /**
     * An empty description yields null, so no gap and no block are added.
     */
    private fun descriptionBlock(choice: Choice, theme: CardTheme, innerW: Double, alpha: Double): Widget? =
        choice.description.takeIf(String::isNotEmpty)?.let {
            Padding(
                Insets.top(DESC_GAP),
                scaledTypedBlock(
                    it,
                    it.length,
                    innerW / DESC_SCALE,
                    WizardPalette.of(theme.description, alpha),
                    DESC_SCALE,
                ),
            )
        }
}

/** The description's (smaller) text scale. */
const val DESC_SCALE = 1.2

/** The width a full card lays its content out at. */
const val INNER_W = 167.0


/** A compact card's inner width. */
const val COMPACT_INNER_W = 96.0

/**
 * The card padding on every side, unscaled.
 */
const val PAD = 11.5

/**
 * The side of the square preview frame, unscaled.
 */
const val IMG = 99.0

/**
 * The space between the preview and the title.
 */
const val IMG_GAP = 9.0

/**
 * The frame's inset around the preview art.
 */
const val IMG_BORDER = 1.0

/** The title's text scale. */
const val TITLE_SCALE = 1.625

/** The space between the title and the description. */
const val DESC_GAP = 12.0
