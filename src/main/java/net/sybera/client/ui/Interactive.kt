package net.sybera.client.ui

import io.wispforest.owo.braid.animation.Animation
import io.wispforest.owo.braid.animation.Easing
import io.wispforest.owo.braid.framework.BuildContext
import io.wispforest.owo.braid.framework.proxy.WidgetState
import io.wispforest.owo.braid.framework.widget.StatefulWidget
import io.wispforest.owo.braid.framework.widget.Widget
import io.wispforest.owo.braid.widgets.basic.MouseArea
import io.wispforest.owo.braid.widgets.basic.Transform
import org.joml.Matrix3x2f

/**
 * Hover-lift + click-push micro-interaction wrapping a pressable item via Braid.
 *
 * The content is translated by [slideY]; on hover it scales towards [hoverMax],
 * and on press towards [pressMax], invoking [onTrigger] when the press animation
 * completes. Pure view concern: takes a [selectable] gate, an [onTrigger]
 * callback, and a [content] builder so it carries no model dependency.
 *
 * [selectable] is re-evaluated on every rebuild, so gating reflects current
 * state. The hover sound plays on hover-in and the unhover sound on hover-out,
 * both only while [selectable], so a disabled item stays silent and never gets a
 * press transform.
 */
internal class Interactive(
    val selectable: () -> Boolean,
    val onTrigger: () -> Unit,
    val hoverMax: Double,
    val pressMax: Double,
    val slideY: Double,
    val onHoverSound: () -> Unit = {},
    val onUnhoverSound: () -> Unit = {},
    val onClickSound: () -> Unit = {},
    val content: (Double) -> Widget,
) : StatefulWidget() {

    override fun createState(): WidgetState<*> = State()

    private inner class State : WidgetState<Interactive>() {
        private var hover = 0.0
        private var press = 0.0
        private lateinit var hoverAnim: Animation
        private lateinit var pressAnim: Animation

        override fun init() {
            hoverAnim = tween(Easing.OUT_QUAD, HOVER_MS, { setState { hover = it } })
            // The trigger runs only when the press animation finishes, so the push is seen before
            // the action happens; the press then springs back, so the item takes the next click.
            pressAnim = tween(Easing.OUT_QUAD, PRESS_MS, { setState { press = it } }) {
                pressAnim.towards(Animation.Target.START, false)
                widget().onTrigger()
            }
        }

        override fun build(context: BuildContext): Widget {
            val w = widget()
            val sel = w.selectable()
            // Hover scale is ignored while not selectable. Press scale still applies so a press
            // that is already running can finish.
            val scale = (if (sel) lerpScale(w.hoverMax, hover) else 1.0) *
                lerpScale(w.pressMax, press)

            val mouse = MouseArea(
                { area ->
                    area.enterCallback {
                        if (w.selectable()) {
                            hoverAnim.towards(Animation.Target.END, false)
                            w.onHoverSound()
                        }
                    }
                    area.exitCallback {
                        if (w.selectable()) {
                            hoverAnim.towards(Animation.Target.START, false)
                            w.onUnhoverSound()
                        }
                    }
                    area.clickCallback { _, _, _, _ ->
                        if (w.selectable() && press == 0.0) {
                            // Hover is released during the press so the two scales don't stack.
                            hoverAnim.towards(Animation.Target.START, false)
                            pressAnim.towards(Animation.Target.END, false)
                            w.onClickSound()
                        }
                        // Returning true consumes the click even when it is ignored because the
                        // item isn't selectable.
                        true
                    }
                },
                w.content(hover),
            )

            // Translate is applied before scale, so slideY moves the content without being scaled.
            return Transform(
                Matrix3x2f().translate(0.0f, w.slideY.toFloat()).scale(scale.toFloat()),
                mouse,
            )
        }
    }
}
