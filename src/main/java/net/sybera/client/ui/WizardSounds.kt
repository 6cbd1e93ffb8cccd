package net.sybera.client.ui

import net.minecraft.class_1109
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_3414
import net.minecraft.class_7923
import net.sybera.config.SoundPreview

/**
 * Small fire-and-forget sound effects for the wizard UI, played through the Minecraft sound
 * manager.
 */
object WizardSounds {
    private const val UI_VOLUME = 0.5f
    private const val TYPE_VOLUME = 0.35f

    /** Registered sound ids per namespace, filled on first use. */
    private val byNamespace = HashMap<String, List<class_2960>>()

    private fun play(id: class_2960, volume: Float) {
        // With no client instance there is nothing to play through, so the sound is skipped
        // quietly.
        val client = class_310.method_1551() ?: return
        client.method_1483().method_4873(class_1109.method_4757(class_3414.method_47908(id), 1.0f, volume))
    }

    private fun ui(path: String) = play(class_2960.method_60655("sybera", path), UI_VOLUME)

    fun click() = ui("ui.button")

    fun hover() = ui("ui.transition_up")

    fun unhover() = ui("ui.transition_down")

    fun celebration() = ui("ui.celebration")

    /**
     * The suffix is chosen from 1 to 5 on each call, giving ui.type_01 to ui.type_05.
     */
    fun type() = play(class_2960.method_60655("sybera", "ui.type_0${(1..5).random()}"), TYPE_VOLUME)

    /**
     * Plays a random preview sound: one of the [preview]'s explicit [SoundPreview.sounds], or a
     * random (already-registered) sound from any of its [SoundPreview.namespaces].
     */
    fun preview(preview: SoundPreview) {
        val pool =
            preview.sounds.map { class_2960.method_60654(it) } +
                preview.namespaces.flatMap { namespaceSounds(it) }
        // An empty pool, with no ids and no matching registered sounds, plays nothing.
        pool.randomOrNull()?.let { play(it, UI_VOLUME) }
    }

    /** All registered sounds in [namespace], cached. */
    private fun namespaceSounds(namespace: String): List<class_2960> =
        byNamespace.getOrPut(namespace) {
            // The result is cached per namespace, so sounds registered after the first lookup
            // never show up for that namespace.
            class_7923.field_41172.method_10235().filter { it.method_12836() == namespace }
        }
}
