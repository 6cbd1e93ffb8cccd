// Stand-in for owo-lib braid's widget state, which is not served here.
package io.wispforest.owo.braid.framework.proxy

import io.wispforest.owo.braid.framework.BuildContext
import io.wispforest.owo.braid.framework.Element
import io.wispforest.owo.braid.framework.widget.Widget
import java.time.Duration

/** Run on the next frame with the time since it was scheduled. */
fun interface AnimationCallback {
    fun run(delta: Duration)
}

abstract class WidgetState<T : Widget> {
    private lateinit var element: Element

    internal fun attach(element: Element) {
        this.element = element
    }

    @Suppress("UNCHECKED_CAST")
    fun widget(): T = element.widget as T

    open fun init() {}

    open fun didUpdateWidget(oldWidget: T) {}

    @Suppress("UNCHECKED_CAST")
    internal fun updated(oldWidget: Widget) = didUpdateWidget(oldWidget as T)

    open fun dispose() {}

    abstract fun build(context: BuildContext): Widget

    /** Runs [fn], then rebuilds this state's widget on the next frame. */
    fun setState(fn: Runnable) {
        fn.run()
        element.markDirty()
    }

    fun scheduleAnimationCallback(callback: AnimationCallback) = element.owner.schedule(callback)
}
