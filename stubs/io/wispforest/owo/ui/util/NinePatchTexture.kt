// Stand-in for owo-lib's nine-patch texture, which is not served here: draw records the frame it
// would draw on the graphics.
package io.wispforest.owo.ui.util

import io.wispforest.owo.ui.core.Color
import io.wispforest.owo.ui.core.OwoUIGraphics
import io.wispforest.owo.ui.core.Size
import net.minecraft.class_2960

class NinePatchTexture(
    val texture: class_2960,
    val u: Int,
    val v: Int,
    val cornerPatchSize: Size,
    val centerPatchSize: Size,
    val textureSize: Size,
    val repeat: Boolean,
) {
    fun draw(graphics: OwoUIGraphics, x: Int, y: Int, width: Int, height: Int, color: Color) {
        graphics.record(
            "<nine-patch $texture at $x,$y ${width}x$height corners ${cornerPatchSize.width}x${cornerPatchSize.height} " +
                "${if (repeat) "repeat" else "stretch"} alpha ${"%.2f".format(color.alpha)}>"
        )
    }
}
