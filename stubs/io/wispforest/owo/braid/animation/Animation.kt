// Stand-in for owo-lib braid's animation, which is not served here. Progress follows real time
// through scheduled callbacks; the finish listener hears the target reached.
package io.wispforest.owo.braid.animation

import io.wispforest.owo.braid.framework.proxy.AnimationCallback
import java.time.Duration
import kotlin.math.pow

fun interface Easing {
    fun apply(x: Double): Double

    companion object {
        @JvmField val OUT_QUAD = Easing { 1.0 - (1.0 - it).pow(2) }
        @JvmField val OUT_CUBIC = Easing { 1.0 - (1.0 - it).pow(3) }
        @JvmField val OUT_QUART = Easing { 1.0 - (1.0 - it).pow(4) }
    }
}

class Animation(
    private val easing: Easing,
    private val duration: Duration,
    private val scheduler: (AnimationCallback) -> Unit,
    private val listener: Listener,
    private val finishListener: FinishListener?,
    startTarget: Target,
) {
    constructor(easing: Easing, duration: Duration, scheduler: (AnimationCallback) -> Unit, listener: Listener, startTarget: Target) :
        this(easing, duration, scheduler, listener, null, startTarget)

    enum class Target { START, END }

    fun interface Listener {
        fun onUpdate(value: Double)
    }

    fun interface FinishListener {
        fun onFinished(target: Target)
    }

    /** Linear progress, 0 at START and 1 at END. */
    private var progress = if (startTarget == Target.END) 1.0 else 0.0
    private var target = startTarget
    private var scheduled = false
    private val step = AnimationCallback(::step)

    /** Runs towards [target]; [restart] first jumps to the other end. */
    fun towards(target: Target, restart: Boolean) {
        if (restart) progress = if (target == Target.END) 0.0 else 1.0
        this.target = target
        if (!scheduled) {
            scheduled = true
            scheduler(step)
        }
    }

    private fun step(delta: Duration) {
        scheduled = false
        val goal = if (target == Target.END) 1.0 else 0.0
        val amount = delta.toNanos().toDouble() / duration.toNanos().coerceAtLeast(1)
        progress = if (goal > progress) (progress + amount).coerceAtMost(goal) else (progress - amount).coerceAtLeast(goal)
        listener.onUpdate(easing.apply(progress))
        if (progress == goal) {
            finishListener?.onFinished(target)
        } else {
            scheduled = true
            scheduler(step)
        }
    }
}
