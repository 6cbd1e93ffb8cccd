/*
 * Turns the controller's state into the wizard screen. WizardScreen hands a WizardView to the
 * braid screen and sends key code 256 to the controller's dismiss request. scene reads the window
 * size and the current question, sizes every card from one cached content height, and tells the
 * texture cache which handles this step uses. It builds the appearing cards, the typed title and
 * the back button, each keyed by step, then shrinks the column to fit and centers it over the
 * backdrop. tween wraps braid's Animation for widget states.
 */
package net.sybera.client.ui

import io.wispforest.owo.braid.animation.Animation
import io.wispforest.owo.braid.animation.Easing
import io.wispforest.owo.braid.core.Alignment
import io.wispforest.owo.braid.core.BraidScreen
import io.wispforest.owo.braid.core.Insets
import io.wispforest.owo.braid.framework.proxy.WidgetState
import io.wispforest.owo.braid.framework.widget.Key
import io.wispforest.owo.braid.framework.widget.Widget
import io.wispforest.owo.braid.widgets.basic.Center
import io.wispforest.owo.braid.widgets.basic.Padding
import io.wispforest.owo.braid.widgets.basic.Transform
import io.wispforest.owo.braid.widgets.flex.Column
import io.wispforest.owo.braid.widgets.flex.CrossAxisAlignment
import io.wispforest.owo.braid.widgets.flex.MainAxisAlignment
import io.wispforest.owo.braid.widgets.flex.Row
import io.wispforest.owo.braid.widgets.stack.Stack

import java.time.Duration

import net.minecraft.class_11908
import net.minecraft.class_310

import org.joml.Matrix3x2f

internal class WizardScreen(
    private val controller: WizardController,
    textures: PreviewTextures,
) : BraidScreen(WizardView(controller, textures)) {
    override fun method_25422(): Boolean = false

    override fun method_25404(input: class_11908): Boolean {
        // Key 256 is always reported as handled, even when requestDismiss ignores it outside the
        // appearing stage; other keys go to the superclass.
        if (input.comp_4795() == 256) {
            controller.requestDismiss()
            return true
        }
        return super.method_25404(input)
    }
}

/** Layout gaps and the question title scale. */
private const val CARD_GAP = 15.0
private const val QUESTION_SCALE = 1.55
private const val TITLE_GAP = 22.0
private const val BACK_GAP = 16.0
private const val COUNTER_GAP = 6.0

/**
 * Entry offset in pixels: a card with appear progress 0.5 sits 15 below its place, and the title
 * drops half as far.
 */
private const val SLIDE = 30.0
internal const val APPEAR_DURATION_MS = 360L

/**
 * Hover and press targets; lerpScale(HOVER_SCALE, 0.5) gives 1.035.
 */
private const val HOVER_SCALE = 1.07
private const val PRESS_SCALE = 0.90
internal const val HOVER_MS = 150L
internal const val PRESS_MS = 150L
private const val BACK_HOVER_SCALE = 1.10
private const val BACK_PRESS_SCALE = 0.87

/** Appear progress a card or the back button must reach before it can be interacted with. */
private const val INTERACTIVE_THRESHOLD = 0.98

/** Scale that goes from 1 toward [max] as [t] goes from 0 to 1. */
internal fun lerpScale(max: Double, t: Double): Double = 1.0 + (max - 1.0) * t

/**
 * The animation starts at its START target, and onFinishEnd runs only when a finish reports END,
 * not when it returns to START.
 */
internal fun WidgetState<*>.tween(
    easing: Easing,
    ms: Long,
    onUpdate: (Double) -> Unit,
    onFinishEnd: (() -> Unit)? = null,
): Animation {
    val duration = Duration.ofMillis(ms)
    val listener = Animation.Listener { v -> onUpdate(v) }
    return if (onFinishEnd == null) {
        Animation(easing, duration, this::scheduleAnimationCallback, listener, Animation.Target.START)
    } else {
        Animation(
            easing, duration, this::scheduleAnimationCallback, listener,
            { t -> if (t == Animation.Target.END) onFinishEnd() },
            Animation.Target.START,
        )
    }
}

internal fun scene(controller: WizardController, textures: PreviewTextures): Widget {
    val window = class_310.method_1551().method_22683()
    val sw = window.method_4486().toDouble()
    val sh = window.method_4502().toDouble()

    val q = controller.currentQuestion()

    // Full cards are 167 + 23 = 190 wide, compact ones 96 + 23 = 119.
    val cardInnerW = if (q.compact) COMPACT_INNER_W else INNER_W
    val cardChromeH = 23.0
    // One height per question id, the tallest choice's content, so every card in the row matches;
    // a question with no choices gets 0, giving cards 23 tall. The cached value is unscaled, so
    // resizes reuse it.
    val contentH = controller.contentHeights.getOrPut(q.id) {
        q.choices.takeIf { it.isNotEmpty() }
            ?.maxOf { WizardCards.contentHeight(it, cardInnerW, q.compact) } ?: 0.0
    }
    val cardW = cardInnerW + 23.0
    val cardH = contentH + cardChromeH

    val step = controller.step()

    // One theme per card: the wizard theme merged with the choice's own overlay.
    val cardThemes = q.choices.map { controller.theme.merge(it.theme) }

    // Only image previews are loaded; any other preview leaves that card's slot null.
    val previews = q.choices.map { choice ->
        choice.preview?.takeIf { it.isImage }?.let { textures.load(it.file) }
    }
    val cardImages = cardThemes.map { it.card.image?.let { img -> textures.art(img) } }
    val backgroundImage = controller.theme.background.image?.let { textures.art(it) }
    // The visible set includes nulls for cards and backgrounds without art.
    textures.setVisible(previews + cardImages.map { it?.handle } + backgroundImage?.handle)

    // Keys carry the step, so each new question gets fresh widget state and its cards start their
    // reveal from zero.
    val cardWidgets = q.choices.mapIndexed { idx, choice ->
        val cardTheme = cardThemes[idx].card
        // A card with a sound preview plays it on hover instead of the hover sound and plays
        // nothing on unhover.
        val soundOnly = choice.soundPreview
        val appear = controller.cardTarget(idx)
        AppearBox(appear) { p ->
            Interactive(
                selectable = { controller.cardsSelectable() && p >= INTERACTIVE_THRESHOLD },
                onTrigger = { controller.select(idx) },
                hoverMax = HOVER_SCALE,
                pressMax = PRESS_SCALE,
                slideY = (1.0 - p) * SLIDE,
                onHoverSound = if (soundOnly != null) {
                    { WizardSounds.preview(soundOnly) }
                } else {
                    WizardSounds::hover
                },
                onUnhoverSound = { if (soundOnly == null) WizardSounds.unhover() },
                onClickSound = WizardSounds::click,
            ) { hovered ->
                WizardCards.card(
                    choice, cardTheme, previews[idx], cardImages[idx],
                    cardInnerW, q.compact, cardW, cardH, p, hovered,
                )
            }
        }.key(Key.of("card-$step-$idx"))
    }

    val cardRow: Widget = Row(
        MainAxisAlignment.CENTER,
        CrossAxisAlignment.CENTER,
        Padding(Insets.left(CARD_GAP)),
        cardWidgets,
    )

    // Title wrap width in unscaled units: a 900-wide window gives (900 - 100) / 1.55 ≈ 516, never
    // below 60.
    val questionWrap = ((sw - 100.0) / QUESTION_SCALE).coerceAtLeast(60.0)
    val titleSlot = AppearBox(controller.titleTarget()) { p ->
        val drop = (1.0 - p) * SLIDE / 2.0
        val titleColor = WizardPalette.of(controller.theme.card.title, p)
        val counterColor = WizardPalette.of(controller.theme.card.description, p)
        val title = scaledTypedBlock(
            controller.titleText(), controller.titleVisibleCount(),
            questionWrap, titleColor, QUESTION_SCALE,
        )
        val counterLine = styledLabel(
            counterColor, "${controller.step() + 1} / ${controller.total()}",
        )
        val heading = Column(
            MainAxisAlignment.START,
            CrossAxisAlignment.CENTER,
            listOf(title, Padding(Insets.top(COUNTER_GAP), counterLine)),
        )
        Transform(Matrix3x2f().translate(0f, drop.toFloat()), heading)
    }.key(Key.of("title-$step"))

    val backSlot = AppearBox(controller.backTarget()) { p ->
        Interactive(
            selectable = { controller.backSelectable() && p >= INTERACTIVE_THRESHOLD },
            onTrigger = controller::back,
            hoverMax = BACK_HOVER_SCALE, pressMax = BACK_PRESS_SCALE,
            slideY = 0.0,
            onHoverSound = WizardSounds::hover, onUnhoverSound = WizardSounds::unhover, onClickSound = WizardSounds::click,
        ) { hovered ->
            WizardCards.back(controller.theme.card, p, hovered)
        }
    }.key(Key.of("back-$step"))

    val body: Widget = Column(
        MainAxisAlignment.CENTER,
        CrossAxisAlignment.CENTER,
        listOf(
            titleSlot,
            Padding(Insets.top(TITLE_GAP), cardRow),
            Padding(Insets.top(BACK_GAP), backSlot),
        ),
    )

    // Width counts one gap per card, so three full cards need 3 × 190 + 3 × 15 = 615; height
    // stacks the title, gaps, card and back button.
    val fit = WizardLayout.fitScale(
        sw, sh,
        WizardLayout.rowWidth(q.choices.size, cardW, CARD_GAP),
        titleHeight(q.title, questionWrap) + TITLE_GAP + cardH + BACK_GAP + WizardCards.backHeight(),
    )
    // fitScale caps at 1, so a scale of exactly 1 skips the transform.
    val layout: Widget = if (fit >= 1.0) body else Transform(Matrix3x2f().scale(fit.toFloat()), body)

    val backdrop = ScreenBackdrop(
        target = controller.backgroundTarget(),
        sw = sw, sh = sh,
        color = controller.theme.background.color,
        image = backgroundImage,
    )
    // The backdrop fills the screen beneath the centered, fitted layout.
    return Stack(Alignment.TOP_LEFT, listOf(backdrop, Center(layout)))
}

/**
 * Measures the whole title, not the typed-out part, plus the counter line, so the fit scale stays
 * steady while characters appear.
 */
private fun titleHeight(title: String, wrapWidth: Double): Double =
    scaledBlockHeight(title, wrapWidth, QUESTION_SCALE) + COUNTER_GAP + lineHeight()
