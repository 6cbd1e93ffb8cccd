/*
 * Paints a fill of the widget's colour over an sw by sh area, with the optional image stacked
 * above it from the top-left corner. The fill and the image share one alpha that the State
 * animates. A target of 1.0 or more moves the animation towards END, and anything lower moves it
 * towards START. The animation is aimed again only when target changes.
 */
package net.sybera.client.ui

import io.wispforest.owo.braid.animation.Animation
import io.wispforest.owo.braid.animation.Easing
import io.wispforest.owo.braid.core.Alignment
import io.wispforest.owo.braid.framework.BuildContext
import io.wispforest.owo.braid.framework.proxy.WidgetState
import io.wispforest.owo.braid.framework.widget.StatefulWidget
import io.wispforest.owo.braid.framework.widget.Widget
import io.wispforest.owo.braid.widgets.basic.Box
import io.wispforest.owo.braid.widgets.basic.Sized
import io.wispforest.owo.braid.widgets.stack.Stack
import java.time.Duration

/**
 * The setup backdrop: a tinted fill with an optional image over it, faded in or out as
 * [target] changes.
 */
internal class ScreenBackdrop(
    val target: Double,
    val sw: Double,
    val sh: Double,
    val color: Int,
    val image: ImageArt?,
) : StatefulWidget() {

    override fun createState(): WidgetState<*> = State()

    private class State : WidgetState<ScreenBackdrop>() {
        private var alpha = 1.0
        private lateinit var animation: Animation

        override fun init() {
            // Each value the animation produces is stored through setState, so every step rebuilds
            // the backdrop at the new alpha. This must come before applyTarget, which reads the
            // lateinit animation.
            animation = Animation(
                Easing.OUT_CUBIC,
                Duration.ofMillis(APPEAR_DURATION_MS),
                { scheduleAnimationCallback(it) },
                { value -> setState { alpha = value } },
                Animation.Target.END,
            )
            applyTarget()
        }

        override fun didUpdateWidget(oldWidget: ScreenBackdrop) {
            // Changes to colour, size or image alone rebuild at the current alpha without
            // restarting the fade.
            if (oldWidget.target != widget().target) applyTarget()
        }

        private fun applyTarget() {
            // For example, target 1.0 or 2.0 heads to END, while 0.5 or 0.0 heads to START.
            val destination =
                if (widget().target >= 1.0) Animation.Target.END else Animation.Target.START

            animation.towards(destination, false)
        }

        override fun build(context: BuildContext): Widget {
            val w = widget()
            val fill = Sized(w.sw, w.sh, Box(WizardPalette.of(w.color, alpha), false))

            val image = w.image ?: return fill

            return Stack(
                Alignment.TOP_LEFT,
                listOf(fill, Sized(w.sw, w.sh, ThemeArt.paint(image, alpha)))
            )
        }
    }
}
