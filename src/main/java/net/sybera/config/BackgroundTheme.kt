package net.sybera.config

/** The fully resolved background: a color plus an optional image. */
data class BackgroundTheme(
    val color: Int,
    val image: ThemeImage?,
)
