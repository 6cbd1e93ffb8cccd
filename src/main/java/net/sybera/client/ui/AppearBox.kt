/*
 * Animates a progress value and rebuilds the child by passing that value to builder on every step.
 * Target picks the direction, and only a change of target turns the animation around.
 */
package net.sybera.client.ui

import io.wispforest.owo.braid.animation.Animation
import io.wispforest.owo.braid.animation.Easing
import io.wispforest.owo.braid.framework.BuildContext
import io.wispforest.owo.braid.framework.proxy.WidgetState
import io.wispforest.owo.braid.framework.widget.StatefulWidget
import io.wispforest.owo.braid.framework.widget.Widget

internal class AppearBox(
    val target: Double,
    val builder: (Double) -> Widget,
) : StatefulWidget() {
    override fun createState(): WidgetState<*> = State()

    private inner class State : WidgetState<AppearBox>() {
        // Starts at 0, so the first build hands builder 0 until the animation's first step calls
        // setState.
        private var progress = 0.0
        private lateinit var animation: Animation

        override fun init() {
            animation = tween(Easing.OUT_CUBIC, APPEAR_DURATION_MS, { value ->
                setState { progress = value }
            })
            applyTarget()
        }

        // Re-aims only when target actually changes, so a rebuild with an equal target leaves a
        // running animation untouched.
        override fun didUpdateWidget(oldWidget: AppearBox) {
            if (oldWidget.target != widget().target) applyTarget()
        }

        // Any target of 1.0 or more heads to END; every smaller value, for example 0.5, heads to
        // START, so target acts as a show/hide switch rather than a partial amount.
        private fun applyTarget() {
            animation.towards(if (widget().target >= 1.0) Animation.Target.END else Animation.Target.START, false)
        }

        override fun build(context: BuildContext): Widget = widget().builder(progress)
    }
}
