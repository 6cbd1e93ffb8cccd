/*
 * Draws one character as a label inside a uniform scale transform whose factor comes from an
 * animation run from START to END. The state zeroes the scale and replays the animation only when
 * the widget is rebuilt with a different character; a colour change alone keeps the current scale.
 */
package net.sybera.client.ui

import io.wispforest.owo.braid.animation.Animation
import io.wispforest.owo.braid.animation.Easing
import io.wispforest.owo.braid.core.Color
import io.wispforest.owo.braid.framework.BuildContext
import io.wispforest.owo.braid.framework.proxy.WidgetState
import io.wispforest.owo.braid.framework.widget.StatefulWidget
import io.wispforest.owo.braid.framework.widget.Widget
import io.wispforest.owo.braid.widgets.basic.Transform
import io.wispforest.owo.braid.widgets.label.Label
import io.wispforest.owo.braid.widgets.label.LabelStyle
import net.minecraft.class_2561
import org.joml.Matrix3x2f
import java.time.Duration

/**
 * Scales a single glyph from nothing to full over 150 ms. Changing the character restarts the pop
 * from scale 0.
 */
internal class CharPop(
    val character: Char,
    val color: Color,
) : StatefulWidget() {
    override fun createState(): WidgetState<*> = State()

    private inner class State : WidgetState<CharPop>() {
        // Starts at 0, so the glyph has no visible size on the first build until the animation
        // reports its first value.
        private var scale = 0.0
        private lateinit var animation: Animation

        override fun init() {
            // The animation is built at START and sent straight towards END, so the pop plays once
            // when the widget mounts; frame requests go through scheduleAnimationCallback, and
            // each value is stored with setState to trigger a rebuild.
            animation = Animation(
                Easing.OUT_QUART, Duration.ofMillis(150L),
                { scheduleAnimationCallback(it) },
                { value -> setState { scale = value } },
                Animation.Target.START,
            ).also { it.towards(Animation.Target.END, false) }
        }

        override fun didUpdateWidget(oldWidget: CharPop) {
            if (oldWidget.character != widget().character) {
                // Setting scale to 0 here, not just restarting the animation, means the rebuild
                // that follows the change draws nothing until the replay sends its first value.
                scale = 0.0
                animation.towards(Animation.Target.END, true)
            }
        }

        // The same factor scales both axes, so at scale 0.5 the glyph is drawn at half width and
        // half height.
        override fun build(context: BuildContext): Widget = Transform(
            Matrix3x2f().scale(scale.toFloat()),
            Label(
                LabelStyle(null, widget().color, null, false),
                false,
                Label.Overflow.SHOW,
                class_2561.method_43470(widget().character.toString()),
            ),
        )
    }
}
