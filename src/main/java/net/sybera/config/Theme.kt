package net.sybera.config

import net.sybera.util.Colors

/**
 * Screen-wide look: the background and the card faces. Personal overrides are layered on
 * top with [merge].
 */
data class Theme(
    val background: BackgroundTheme,
    val card: CardTheme,
) {
    /**
     * Layers the user's personal appearance overrides onto this theme. Per channel and per
     * property: what the override sets wins, what it leaves unset inherits the resolved
     * value. Images layer like colors — an override without an image keeps the resolved
     * image, and a cleared override image removes the resolved image.
     */
    fun merge(override: ThemeOverride?): Theme {
        // A null override returns this same instance unchanged, so callers may merge
        // unconditionally.
        if (override == null) return this
        return Theme(
            background = background.merge(override.background),
            card = card.merge(override.card),
        )
    }

    companion object {
        /**
         * Plain RGB colors on a black background with no images.
         */
        val DEFAULT = Theme(
            background = BackgroundTheme(color = Colors.BLACK, image = null),
            card = CardTheme(
                fill = Colors.BLACK,
                outline = 0xFF8C8C8C.toInt(),
                outlineHover = Colors.WHITE,
                title = Colors.WHITE,
                description = 0xFF9E9E9E.toInt(),
                image = null,
            ),
        )
    }
}

/**
 * A null background override keeps the whole resolved background, image included.
 */
private fun BackgroundTheme.merge(override: BackgroundOverride?): BackgroundTheme {
    if (override == null) return this
    return BackgroundTheme(
        color = override.color ?: color,
        image = mergeImage(image, override.image, override.imageCleared),
    )
}

/**
 * Each card color falls back independently, so an override setting only outline still inherits
 * fill, title and the rest.
 */
private fun CardTheme.merge(override: CardOverride?): CardTheme {
    if (override == null) return this
    return CardTheme(
        fill = override.fill ?: fill,
        outline = override.outline ?: outline,
        outlineHover = override.outlineHover ?: outlineHover,
        title = override.title ?: title,
        description = override.description ?: description,
        image = mergeImage(image, override.image, override.imageCleared),
    )
}

/**
 * A cleared override image removes the resolved image; an override image replaces it; an
 * override that sets nothing inherits the resolved image unchanged.
 */
private fun mergeImage(current: ThemeImage?, override: ThemeImage?, cleared: Boolean): ThemeImage? = when {
    // The clear flag is checked before the override image, so a cleared override drops the image
    // even when it also carries one.
    cleared -> null
    override != null -> override
    else -> current
}
