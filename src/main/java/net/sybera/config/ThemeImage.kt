package net.sybera.config

import net.sybera.util.Colors

/**
 * A face-or-background image: an asset path plus its brightness, saturation, tint and how
 * it is fitted ([fit] or an optional [ninePatch]).
 */
data class ThemeImage(
    val file: String,
    val brightness: Double = 1.0,
    val saturation: Double = 1.0,
    val tint: Int = Colors.WHITE,
    val fit: ImageFit = ImageFit.STRETCH,
    val ninePatch: NinePatch? = null,
)
