package net.sybera.apply

import java.nio.file.Path

import net.sybera.config.Effect
import net.sybera.util.FileIo
import net.sybera.util.Log

/**
 * Applies a resolved effect list to the instance.
 *
 * Engine rules:
 *   - effects are applied in a fixed order: game options + resource packs first,
 *     then file-level effects (mod_config / replace_file / restore_file).
 *   - a single bad effect is logged and the rest still apply — the engine never
 *     throws out of [applyAll]; the report carries the detail.
 */
class ApplyEngine(
    private val gameDir: Path,
    private val configDir: Path,
    private val setupDir: Path,
) {

    /** Outcome of [applyAll]. */
    data class Report(
        val optionsChanged: Boolean,
        val modConfigsChanged: Boolean,
        val failed: List<Effect>,
    ) {
        /**
         * Number of effects that failed; the same count as failed, so it is zero only when every
         * effect applied.
         */
        val failures: Int get() = failed.size
    }

    fun applyAll(effects: List<Effect>): Report {
        val failed = ArrayList<Effect>()
        var optionsChanged = false
        var modConfigsChanged = false

        // The partition keeps input order within each half, so option effects still apply in list
        // order and file effects likewise.
        val (optionEffects, fileEffects) = effects.partition { it.touchesOptions() }

        // 1. options.txt first — read once, every option effect edits the text in
        //    memory, and the result is written back in one go.
        if (optionEffects.isNotEmpty()) {
            // A missing options.txt starts as empty text, so option effects can still create the
            // file.
            var optionsText = FileIo.readTextOrEmpty(optionsFile)
            var anyOptionWrote = false
            for (effect in optionEffects) {
                try {
                    optionsText = when (effect) {
                        is Effect.GameOption -> OptionsWriter.setOption(optionsText, effect.key, effect.value)
                        is Effect.ResourcePack ->
                            ResourcePackWriter.setPack(optionsText, effect.pack, effect.enabled, effect.incompatible)
                        else -> optionsText
                    }
                    // Set only after the edit returns, so a batch where every option effect threw
                    // leaves options.txt untouched.
                    anyOptionWrote = true
                } catch (t: Throwable) {
                    failed += effect
                    // A failed edit keeps the text from before it, so later effects build on the
                    // last good state.
                    Log.error("effect failed ($effect): ${t.message}", t)
                }
            }
            if (anyOptionWrote) {
                // One write for the whole batch: options.txt is never left holding only some of
                // the option effects.
                FileIo.writeAtomically(optionsFile, optionsText)
                optionsChanged = true
            }
        }

        // 2. file effects — each its own target file.
        for (effect in fileEffects) {
            try {
                applyToFile(effect)
                // Set by any single success, even if other file effects fail.
                modConfigsChanged = true
            } catch (t: Throwable) {
                failed += effect
                Log.error("effect failed ($effect): ${t.message}", t)
            }
        }

        Log.info("applied ${effects.size} effects (optionsChanged=$optionsChanged, " +
            "modConfigsChanged=$modConfigsChanged, failures=${failed.size})")
        // failed keeps the order the effects were attempted in: options first, then files.
        return Report(optionsChanged, modConfigsChanged, failed)
    }

    /** Option-file effects are everything except a mod config / file replacement or restore. */
    private fun Effect.touchesOptions(): Boolean = when (this) {
        is Effect.GameOption, is Effect.ResourcePack -> true
        is Effect.ModConfig, is Effect.ReplaceFile, is Effect.RestoreFile -> false
    }

    /**
     * Only file effects arrive here, because applyAll partitions option effects out first.
     */
    private fun applyToFile(effect: Effect) {
        when (effect) {
            is Effect.ModConfig ->
                ModConfigWriter.apply(configDir, effect.file, effect.path, effect.value)
            is Effect.ReplaceFile ->
                FileReplaceWriter.apply(setupDir, gameDir, effect.source, effect.target)
            is Effect.RestoreFile ->
                FileReplaceWriter.restore(gameDir, effect.target)
            is Effect.GameOption, is Effect.ResourcePack -> { /* handled in applyAll */ }
        }
    }

    private val optionsFile: Path get() = gameDir.resolve("options.txt")
}
