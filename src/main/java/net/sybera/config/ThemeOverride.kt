package net.sybera.config

/**
 * The player's appearance overrides for the screen background and card faces, layered onto
 * a resolved [Theme] by [Theme.merge] — whatever it doesn't set keeps the theme's value.
 */
data class ThemeOverride(
    val background: BackgroundOverride? = null,
    val card: CardOverride? = null,
)
