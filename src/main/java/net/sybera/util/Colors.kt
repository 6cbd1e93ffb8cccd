package net.sybera.util

/**
 * ARGB colour arithmetic with no dependency on the game's rasteriser.
 *
 * Colours are ARGB ints (`0xAARRGGBB`).
 */
object Colors {
    const val WHITE: Int = 0xFFFFFFFF.toInt()
    const val BLACK: Int = 0xFF000000.toInt()

    /**
     * Parse `#rrggbb` or `#aarrggbb` (the `#` is optional). Returns null for anything else.
     */
    fun parse(text: String): Int? {
        val hex = text.trim().removePrefix("#")
        if (hex.length != 6 && hex.length != 8) return null
        val value = hex.toLongOrNull(16) ?: return null
        // Six digits get opaque alpha, so "#ff0000" gives 0xFFFF0000; eight digits keep their own
        // alpha.
        return if (hex.length == 6) (0xFF000000L or value).toInt() else value.toInt()
    }

    /**
     * ushr keeps the sign bit from smearing into the result for colours with alpha 0x80 or more.
     */
    fun alpha(argb: Int): Int = argb ushr 24 and 0xFF
    fun red(argb: Int): Int = argb ushr 16 and 0xFF
    fun green(argb: Int): Int = argb ushr 8 and 0xFF
    fun blue(argb: Int): Int = argb and 0xFF

    /**
     * Channels outside 0..255 are clamped, not masked, so 300 becomes 255 instead of wrapping.
     */
    fun pack(a: Int, r: Int, g: Int, b: Int): Int =
        (a.clampByte() shl 24) or (r.clampByte() shl 16) or (g.clampByte() shl 8) or b.clampByte()

    /** Linear blend of two colours; [amount] 0 is [from], 1 is [to]. */
    fun blend(from: Int, to: Int, amount: Double): Int {
        val t = amount.coerceIn(0.0, 1.0)
        return pack(
            lerp(alpha(from), alpha(to), t),
            lerp(red(from), red(to), t),
            lerp(green(from), green(to), t),
            lerp(blue(from), blue(to), t)
        )
    }

    /**
     * Rounded, not truncated: blending 0 and 255 at 0.5 gives 128.
     */
    private fun lerp(from: Int, to: Int, t: Double): Int =
        Math.round(from + (to - from) * t).toInt()

    private fun Int.clampByte(): Int = coerceIn(0, 255)
}
