// Stand-in for owo-lib braid's build context and mounted tree, which are not served here. A
// rebuild matches each new child to the old one at the same place with the same class and key:
// a match keeps its state, anything else is disposed and mounted afresh.
package io.wispforest.owo.braid.framework

import io.wispforest.owo.braid.framework.proxy.AnimationCallback
import io.wispforest.owo.braid.framework.widget.StatefulWidget
import io.wispforest.owo.braid.framework.widget.StatelessWidget
import io.wispforest.owo.braid.framework.widget.Widget
import io.wispforest.owo.braid.framework.proxy.WidgetState
import java.time.Duration

interface BuildContext

/** One mounted widget. */
class Element(widget: Widget, internal val owner: BuildOwner, internal val depth: Int) : BuildContext {
    var widget: Widget = widget
        private set
    val children = ArrayList<Element>()
    private var state: WidgetState<*>? = null
    var mounted = false
        private set
    private var dirty = false

    fun mount() {
        mounted = true
        (widget as? StatefulWidget)?.createState()?.let { created ->
            state = created
            created.attach(this)
            created.init()
        }
        rebuild()
    }

    fun rebuild() {
        dirty = false
        if (!mounted) return
        val next = when (val w = widget) {
            is StatelessWidget -> listOf(w.build(this))
            is StatefulWidget -> listOf(state!!.build(this))
            else -> w.childWidgets()
        }
        next.forEachIndexed { i, child ->
            val old = children.getOrNull(i)
            if (old != null && old.widget.javaClass == child.javaClass && old.widget.widgetKey == child.widgetKey) {
                old.update(child)
            } else {
                old?.unmount()
                val fresh = Element(child, owner, depth + 1)
                if (old != null) children[i] = fresh else children += fresh
                fresh.mount()
            }
        }
        while (children.size > next.size) children.removeAt(children.lastIndex).unmount()
    }

    private fun update(next: Widget) {
        val old = widget
        widget = next
        state?.updated(old)
        rebuild()
    }

    fun unmount() {
        mounted = false
        children.forEach { it.unmount() }
        state?.dispose()
    }

    fun markDirty() {
        if (mounted && !dirty) {
            dirty = true
            owner.dirty += this
        }
    }
}

/** Runs the animation callbacks that are due, then rebuilds what changed. */
class BuildOwner {
    internal val dirty = LinkedHashSet<Element>()
    private var callbacks = ArrayList<Pair<AnimationCallback, Long>>()
    var closed = false

    fun schedule(callback: AnimationCallback) {
        callbacks += callback to System.nanoTime()
    }

    fun frame() {
        val due = callbacks
        callbacks = ArrayList()
        val now = System.nanoTime()
        for ((callback, since) in due) {
            if (closed) return
            callback.run(Duration.ofNanos(now - since))
        }
        while (!closed && dirty.isNotEmpty()) {
            val next = dirty.minBy { it.depth }
            dirty -= next
            next.rebuild()
        }
    }
}
