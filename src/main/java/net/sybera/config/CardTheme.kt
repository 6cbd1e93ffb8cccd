package net.sybera.config

/** Fully resolved colors for one card — every color present. */
data class CardTheme(
    val fill: Int,
    val outline: Int,
    val outlineHover: Int,
    val title: Int,
    val description: Int,
    val image: ThemeImage?,
)
