package net.sybera.client

import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents
import net.fabricmc.loader.api.FabricLoader
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_442
import net.sybera.apply.ApplyEngine
import net.sybera.client.ui.PlaceholderImage
import net.sybera.client.ui.WizardRoot
import net.sybera.session.SetupSession
import net.sybera.util.Log

/**
 * Opens the setup wizard once per game session when the title screen is initialised, unless setup has
 * already been completed or there is nothing to set up. Also registers the `/sybera` client
 * commands.
 */
object SetupTrigger {

    /**
     * Lazy, so the loader directories are read only when a hook or command first needs the
     * session.
     */
    private val session: SetupSession by lazy {
        SetupSession(
            FabricLoader.getInstance().gameDir,
            FabricLoader.getInstance().configDir,
            PlaceholderImage,
        )
    }

    /** Session-scoped guard: the hook fires on every init of the title screen. */
    private var openedThisSession = false

    fun register() {
        ScreenEvents.AFTER_INIT.register { client, screen, _, _ ->
            if (screen !is class_442) return@register

            // Any throw from the wizard path is caught here, so the title screen still finishes
            // initialising.
            try {
                maybeOpen(client)
            } catch (t: Throwable) {
                // A failing hook must not break the title screen; the error is only logged.
                Log.error("setup skipped — title-screen hook failed: ${t.message}", t)
            }
        }

        // `reopen` marks the wizard to open again; `restore` reverts the applied changes.
        ClientCommandRegistrationCallback.EVENT.register { dispatcher, _ ->
            dispatcher.register(
                ClientCommandManager.literal("sybera")
                    .then(
                        ClientCommandManager.literal("reopen").executes { context ->
                            reopen(context.source)
                        }
                    )
                    .then(
                        ClientCommandManager.literal("restore").executes { context ->
                            restore(context.source)
                        }
                    )
            )
        }
    }

    private fun reopen(source: FabricClientCommandSource): Int {
        session.markForReopen()
        // Clearing the guard lets the next title-screen init open the wizard again within the same
        // game session.
        openedThisSession = false
        source.sendFeedback(class_2561.method_43470("Setup Horizon will reopen at the title screen."))
        return 1
    }

    private fun restore(source: FabricClientCommandSource): Int {
        val report = session.restore()
        // Cleared so a later title-screen init checks the session again instead of staying
        // suppressed.
        openedThisSession = false
        val failed = if (report.failures > 0) " (${report.failures} could not be undone — see the log)" else ""
        source.sendFeedback(
            class_2561.method_43470("Setup Horizon reverted its changes$failed. Restart the game.")
        )
        return 1
    }

    private fun maybeOpen(client: class_310) {
        // The hook fires on every title-screen init, including the one that finish() triggers, so
        // this stops a reopen loop.
        if (openedThisSession) return

        // Read before the completion check; both conditions must pass before the guard is set.
        val definition = session.definition()
        // Never once setup has been completed.
        if (session.isComplete) return
        // Nothing was staged, so there is nothing to do.
        if (definition.isEmpty) return

        // Set before the screen switch, so a re-init of the title screen during it cannot open a
        // second wizard.
        openedThisSession = true
        client.method_1507(
            WizardRoot.screen(definition, session.setupDir) { selections -> finish(client, selections) }
        )
    }

    private fun finish(client: class_310, selections: Map<String, String>) {
        // Whether apply succeeds or fails, finally always returns to a fresh title screen, whose
        // init is then stopped by the guard.
        try {
            syncRuntime(client, session.finish(selections))
        } catch (t: Throwable) {
            Log.error("setup could not be applied: ${t.message}", t)
            return
        } finally {
            client.method_1507(class_442())
        }
    }

    /**
     * Public options changed on disk. This is best-effort *runtime* sync, so any failure is only
     * logged; the options.txt file on disk stays as written.
     */
    private fun syncRuntime(client: class_310, report: ApplyEngine.Report) {
        if (report.optionsChanged) {
            // Each step below is wrapped on its own so that one failure does not skip the rest.
            val options = client.field_1690
            runCatching { options.method_1636() }
                .onFailure { Log.warn("re-reading options.txt failed: ${it.message}") }
            runCatching {
                // Resource reload is driven from the freshly re-read options list before the
                // options are written back.
                client.method_1520().method_14447(options.field_1887)
                client.method_1521()
            }
                .onFailure { Log.warn("live resource reload failed: ${it.message}") }
            // Written back after the reload, so values the game normalised on reading are saved to
            // disk.
            runCatching { options.method_1640() }.onFailure {
                Log.warn("writing options.txt failed: ${it.message}")
            }
        }

        if (report.modConfigsChanged) {
            // These are only logged; no reload of other mods' configs is attempted.
            Log.info("mod config files were rewritten — restart the game for those mods to pick them up.")
        }
    }
}
