package net.sybera.config

/** A single background setting in the overrides config. */
data class BackgroundOverride(
    val color: Int? = null,
    val image: ThemeImage? = null,
    val imageCleared: Boolean = false, // image explicitly removed
)
