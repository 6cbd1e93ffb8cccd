// Stand-in for Fabric API's client commands (registration event, literal builder, command source),
// which are not served here.
package net.fabricmc.fabric.api.client.command.v2

import com.mojang.brigadier.CommandDispatcher
import com.mojang.brigadier.builder.LiteralArgumentBuilder
import net.fabricmc.fabric.api.event.Event
import net.minecraft.class_2561

fun interface ClientCommandRegistrationCallback {
    fun register(dispatcher: CommandDispatcher<FabricClientCommandSource>, registryAccess: Any?)

    companion object {
        @JvmField
        val EVENT: Event<ClientCommandRegistrationCallback> = Event { listeners ->
            ClientCommandRegistrationCallback { dispatcher, access -> listeners.forEach { it.register(dispatcher, access) } }
        }
    }
}

object ClientCommandManager {
    fun literal(name: String): LiteralArgumentBuilder<FabricClientCommandSource> = LiteralArgumentBuilder(name)
}

/** Feedback goes to chat, printed as `[chat] text`. */
class FabricClientCommandSource {
    fun sendFeedback(message: class_2561) = println("[chat] $message")
}
