package net.sybera.apply

import net.sybera.config.Effect

/**
 * Maps an effect to the effects that undo it. An empty list means no rollback exists.
 */
object EffectInverse {

    /**
     * The when has no else branch, so a new Effect subtype will not compile until its inverse is
     * stated here.
     */
    fun of(effect: Effect): List<Effect> = when (effect) {
        is Effect.ResourcePack ->
            // Only an enabled pack is undone, by disabling it again.
            if (effect.enabled) listOf(Effect.ResourcePack(effect.pack, false, false))
            else emptyList()
        is Effect.ReplaceFile -> listOf(Effect.RestoreFile(effect.target))
        // These have no inverse.
        is Effect.GameOption,
        is Effect.ModConfig,
        is Effect.RestoreFile,
        -> emptyList()
    }

    /**
     * True for ReplaceFile and for an enabled ResourcePack; false for every other effect.
     */
    fun isReversible(effect: Effect): Boolean = of(effect).isNotEmpty()

    /**
     * What an effect writes to, used to tell whether another effect writes the same place.
     */
    fun claimOf(effect: Effect): String? = when (effect) {
        is Effect.ResourcePack -> "pack:${effect.pack}"
        is Effect.ReplaceFile -> "file:${effect.target}"
        is Effect.RestoreFile -> "file:${effect.target}"
        is Effect.GameOption -> "option:${effect.key}"
        is Effect.ModConfig -> "config:${effect.file}:${effect.path}"
    }
}
