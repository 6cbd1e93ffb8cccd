/*
 * Checks client-side helpers on plain files and a headless screen. It covers GIF decoding
 * (compositing, disposal, delays and a size cap), line wrapping with a custom width function, a
 * clickable item's press cycle, and texture ids for preview images.
 */
package net.sybera.client.ui

import io.wispforest.owo.braid.core.BraidScreen
import io.wispforest.owo.braid.widgets.basic.EmptyWidget
import io.wispforest.owo.braid.widgets.basic.MouseArea
import java.nio.file.Path
import net.minecraft.class_1011
import net.minecraft.class_1043
import net.minecraft.class_310
import net.sybera.GifFrame
import net.sybera.writeGif
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotEquals
import org.junit.jupiter.api.Assertions.fail
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class ClientLogicTest {
    @TempDir
    lateinit var dir: Path

    /**
     * Opaque colours shared by the GIF tests; the decoder is expected to return them unchanged as
     * ARGB ints.
     */
    private val red = 0xFFFF0000.toInt()
    private val blue = 0xFF0000FF.toInt()
    private val green = 0xFF00FF00.toInt()

    @Test
    fun `GIF frames are composited over the canvas, disposed and timed`() {
        val file = dir.resolve("a.gif")
        // On a 4x4 canvas, frame two paints the bottom-right 2x2 in blue and clears it on
        // disposal. Frame three paints only pixel (0,0).
        writeGif(file, listOf(
            GifFrame(0, 0, 4, 4, red, delayCs = 5),
            GifFrame(2, 2, 2, 2, blue, delayCs = 0, disposal = "restoreToBackgroundColor"),
            GifFrame(0, 0, 1, 1, green, delayCs = 7),
        ))
        val gif = GifDecoder.read(file)!!
        assertEquals(4, gif.width)
        // Delays come back in milliseconds (5 cs is 50 ms), and a 0 cs delay reads back as 100 ms.
        assertArrayEquals(intArrayOf(50, 100, 70), gif.delaysMs)
        val second = gif.frames[1]
        // Each frame is a full-canvas snapshot, so frame two still shows frame one's red where it
        // does not draw.
        assertEquals(red, second[0])
        // The pixel arrays are row-major, so index 3 * 4 + 3 = 15 is pixel (3, 3).
        assertEquals(blue, second[3 * 4 + 3])
        val third = gif.frames[2]
        assertEquals(green, third[0])
        // Pixel (1, 0) is outside frame three's 1x1 rect, so it keeps the red from frame one.
        assertEquals(red, third[1])
        assertEquals(0, third[3 * 4 + 3], "the blue rect was cleared by its disposal")
    }

    @Test
    fun `a GIF larger than the cap is scaled down`() {
        val file = dir.resolve("big.gif")
        writeGif(file, listOf(GifFrame(0, 0, 300, 150, red, delayCs = 1)))
        val gif = GifDecoder.read(file)!!
        // The 300x150 frame is scaled to a width of 128, keeping its 2:1 ratio, so the height is
        // 64.
        assertEquals(128 to 64, gif.width to gif.height)
        assertEquals(128 * 64, gif.frames.single().size)
    }

    @Test
    fun `wrapWith breaks at the last space and counts the dropped one`() {
        // Every character counts as one unit wide.
        val one = { _: Char -> 1.0 }
        // "ab cd" at width 3 breaks at the space; the first line's width of 3 includes the dropped
        // space.
        assertEquals(listOf(WrappedLine("ab", 3), WrappedLine("cd", 2)), wrapWith("ab cd", 3.0, one))
        // With no space, the text is cut hard every 3 units.
        assertEquals(listOf(WrappedLine("abc", 3), WrappedLine("def", 3), WrappedLine("g", 1)), wrapWith("abcdefg", 3.0, one))
        // A width of 0 leaves the text on one line.
        assertEquals(listOf(WrappedLine("a b", 3)), wrapWith("a b", 0.0, one))
        // Empty text gives no lines at all, not one empty line.
        assertEquals(emptyList<WrappedLine>(), wrapWith("", 3.0, one))
    }

    @Test
    fun `a pressed item springs back and takes the next click`() {
        var triggers = 0
        val screen = BraidScreen(Interactive({ true }, { triggers++ }, 1.07, 0.9, 0.0) { EmptyWidget.INSTANCE })
        screen.init(100, 100)
        // Finds the MouseArea as the only grandchild of the tree root and calls its onClick
        // directly.
        val click = { (screen.tree!!.children.single().children.single().widget as MouseArea).onClick(0.0, 0.0, 0, 0) }
        // Renders a frame about every 16 ms until the condition holds, and fails after 10 seconds.
        fun framesUntil(what: String, test: () -> Boolean) {
            val deadline = System.currentTimeMillis() + 10_000
            while (!test()) {
                if (System.currentTimeMillis() > deadline) fail<Unit>("timed out waiting for $what")
                screen.render()
                Thread.sleep(16)
            }
        }
        click()
        framesUntil("the first press to trigger") { triggers == 1 }
        // A click may not count straight away, so the loop clicks on every frame until triggers
        // reaches 2.
        framesUntil("a later click to trigger again") { click(); triggers == 2 }
    }

    @Test
    fun `images whose names differ only in case get textures of their own`() {
        val manager = class_310.start(dir).method_1531()
        // The two images differ in size, so each texture's width shows which file backs it.
        class_1011(2, 2, false).method_4314(dir.resolve("Pic.png"))
        class_1011(4, 4, false).method_4314(dir.resolve("pic.png"))
        val textures = PreviewTextures(dir)
        val upper = textures.load("Pic.png")!!
        assertNotEquals(upper.id, textures.load("pic.png")!!.id)
        // A width of 2 shows that the "Pic.png" id holds the 2x2 image.
        assertEquals(2, (manager.get(upper.id) as class_1043).textureWidth)
    }
}
