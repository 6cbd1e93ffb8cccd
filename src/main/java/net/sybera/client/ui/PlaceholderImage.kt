/*
 * Builds a SIZE-by-SIZE square with a one-pixel white border and a solid grey interior, its shade
 * picked from the index, and passes the image with the target path to method_4314.
 */
package net.sybera.client.ui

import java.nio.file.Files
import java.nio.file.Path
import net.minecraft.class_1011
import net.sybera.config.PlaceholderDrawer
import net.sybera.util.Colors

/** Draws a grey placeholder square with a white border; the shade depends on the index. */
object PlaceholderImage : PlaceholderDrawer {

    /** Placeholder edge in pixels. */
    private const val SIZE = 64

    override fun draw(target: Path, index: Int) {
        Files.createDirectories(target.parent)
        // The shade stays in 24..87 for non-negative indexes: index 3 gives 24 + 36 = 60, and
        // index 6 wraps, 72 % 64 = 8, giving 32.
        val shade = 24 + (index * 12) % 64
        class_1011(SIZE, SIZE, false).use { img ->
            for (y in 0 until SIZE) {
                for (x in 0 until SIZE) {
                    // Pixels in the first or last row or column form the border.
                    val argb = if (x == 0 || y == 0 || x == SIZE - 1 || y == SIZE - 1) {
                        Colors.WHITE
                    } else {
                        (0xFF shl 24) or (shade shl 16) or (shade shl 8) or shade
                    }
                    img.method_61941(x, y, argb)
                }
            }
            img.method_4314(target)
        }
    }
}
