package net.sybera.config

import com.google.gson.JsonElement

/**
 * A declarative side effect. The set is **closed**.
 */
sealed interface Effect {
    /** A game option [key] with its [value]. */
    data class GameOption(val key: String, val value: String) : Effect

    /** Toggle a resource pack. */
    data class ResourcePack(
        val pack: String,
        val enabled: Boolean,
        val incompatible: Boolean = false,
    ) : Effect

    /** A [value] for [path] in the mod config [file]. */
    data class ModConfig(
        val file: String,
        val path: String,
        val value: JsonElement,
    ) : Effect

    /** Replace [target] with [source]. */
    data class ReplaceFile(val source: String, val target: String) : Effect

    /** Restore [target]; the counterpart of [ReplaceFile]. */
    data class RestoreFile(val target: String) : Effect
}
