// Stand-in for Fabric API's event type, which is not served here.
package net.fabricmc.fabric.api.event

/** Listeners in registration order; [invoker] calls them all. */
class Event<T>(invokerOf: (List<T>) -> T) {
    private val listeners = ArrayList<T>()
    private val invoker = invokerOf(listeners)

    fun register(listener: T) {
        listeners += listener
    }

    fun invoker(): T = invoker
}
