package net.sybera.client

import net.fabricmc.api.ClientModInitializer

/**
 * Client-side entrypoint. [SetupTrigger] does the actual work.
 */
@Suppress("unused")
class SybeRaClient : ClientModInitializer {
    override fun onInitializeClient() {
        // Registers the title-screen hook and the client commands once, at client start-up.
        SetupTrigger.register()
    }
}
