package net.sybera.util

/**
 * Colour adjustment applied to a texture's pixels. No dependency on the game's rasteriser or GL.
 *
 *  - brightness is a linear multiplier: 1 unchanged, 0 black, 1.5 brighter.
 *  - saturation is distance from grey: 1 unchanged, 0 fully desaturated, 2 exaggerated.
 *  - tint multiplies every pixel by its own colour, so [Colors.WHITE] is unchanged.
 *
 * All defaults at once is the identity, and [apply] leaves the array untouched in that case.
 * Alpha is preserved exactly.
 */
object ImageAdjust {

    const val NO_CHANGE = 1.0

    /**
     * Rec. 709 luma weights; they sum to 1, so grey pixels keep their value at any saturation.
     */
    private const val LUMA_RED = 0.2126
    private const val LUMA_GREEN = 0.7152
    private const val LUMA_BLUE = 0.0722

    /** Whether these settings leave every pixel untouched. */
    fun isIdentity(brightness: Double, saturation: Double, tint: Int): Boolean =
        brightness == NO_CHANGE && saturation == NO_CHANGE && tint == Colors.WHITE

    /** Adjust in place. */
    fun apply(pixels: IntArray, brightness: Double, saturation: Double, tint: Int) {
        // Identity settings skip the loop entirely, so the array is not rewritten.
        if (isIdentity(brightness, saturation, tint)) return
        for (i in pixels.indices) {
            pixels[i] = applyPixel(pixels[i], brightness, saturation, tint)
        }
    }

    fun applyPixel(argb: Int, brightness: Double, saturation: Double, tint: Int): Int {
        var r = Colors.red(argb).toDouble()
        var g = Colors.green(argb).toDouble()
        var b = Colors.blue(argb).toDouble()

        // Order is saturation, then brightness, then tint; intermediate values may leave 0..255
        // and are clamped only at the end.
        if (saturation != NO_CHANGE) {
            val luma = LUMA_RED * r + LUMA_GREEN * g + LUMA_BLUE * b
            r = luma + (r - luma) * saturation
            g = luma + (g - luma) * saturation
            b = luma + (b - luma) * saturation
        }
        if (brightness != NO_CHANGE) {
            r *= brightness
            g *= brightness
            b *= brightness
        }
        if (tint != Colors.WHITE) {
            // Dividing by 255 maps a tint channel of 255 to no change and 0 to black.
            r = r * Colors.red(tint) / 255.0
            g = g * Colors.green(tint) / 255.0
            b = b * Colors.blue(tint) / 255.0
        }
        // Alpha comes from the source pixel, untouched by any step.
        return Colors.pack(Colors.alpha(argb), round(r), round(g), round(b))
    }

    private fun round(value: Double): Int =
        Math.round(value.coerceIn(0.0, 255.0)).toInt()
}
