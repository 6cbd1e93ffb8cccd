package net.sybera.client.ui

import kotlin.math.min

/** Fitting math for the wizard's layout. */
object WizardLayout {
    /** The space kept between the window edge and the wizard, screen pixels. */
    const val SCREEN_MARGIN = 16.0

    /**
     * The uniform scale (at most 1) that fits a [contentW]×[contentH] block in a
     * [screenW]×[screenH] area less [margin].
     */
    fun fitScale(
        screenW: Double,
        screenH: Double,
        contentW: Double,
        contentH: Double,
        margin: Double = SCREEN_MARGIN,
    ): Double {
        // Empty content gets no scaling and avoids dividing by zero.
        if (contentW <= 0.0 || contentH <= 0.0) {
            return 1.0
        }
        // The whole margin is taken once from each dimension, and the floor of 1 keeps the scale
        // positive on tiny windows.
        val availableW = (screenW - margin).coerceAtLeast(1.0)
        val availableH = (screenH - margin).coerceAtLeast(1.0)
        // The result is capped at 1, so content is shrunk but never enlarged.
        return min(1.0, min(availableW / contentW, availableH / contentH))
    }

    /** The row width of [count] cards of [cardW]px plus one [gap] per card. */
    fun rowWidth(count: Int, cardW: Double, gap: Double): Double =
        if (count <= 0) 0.0 else count * cardW + count * gap
}
