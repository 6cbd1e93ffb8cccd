package net.sybera.config

/**
 * A single card definition in the overrides config. Every field is optional.
 */
data class CardOverride(
    val fill: Int? = null,
    val outline: Int? = null,
    val outlineHover: Int? = null,
    val title: Int? = null,
    val description: Int? = null,
    val image: ThemeImage? = null,
    val imageCleared: Boolean = false, // image explicitly removed for this card
)
