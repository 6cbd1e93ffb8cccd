// Stand-in for Fabric API's screen events, which are not served here.
package net.fabricmc.fabric.api.client.screen.v1

import net.fabricmc.fabric.api.event.Event
import net.minecraft.class_310
import net.minecraft.class_437

object ScreenEvents {
    @JvmField
    val AFTER_INIT: Event<AfterInit> = Event { listeners ->
        AfterInit { client, screen, width, height -> listeners.forEach { it.afterInit(client, screen, width, height) } }
    }

    fun interface AfterInit {
        fun afterInit(client: class_310, screen: class_437, scaledWidth: Int, scaledHeight: Int)
    }
}
