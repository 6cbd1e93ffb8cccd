package net.sybera.config

/**
 * Sound ids and sound namespaces a resolved setup references.
 */
data class SoundPreview(
    val sounds: List<String> = emptyList(),
    val namespaces: List<String> = emptyList(),
) {
    /**
     * True only when both lists are empty.
     */
    val isEmpty: Boolean get() = sounds.isEmpty() && namespaces.isEmpty()
}
