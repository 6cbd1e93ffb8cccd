package net.sybera.client.ui

import java.awt.AlphaComposite
import java.awt.Graphics2D
import java.awt.RenderingHints
import java.awt.image.BufferedImage
import java.nio.file.Files
import java.nio.file.Path
import javax.imageio.ImageIO
import javax.imageio.ImageReader
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import org.w3c.dom.Node

/**
 * Decodes GIFs into fully composited frames.
 *
 * [ImageReader] returns each GIF frame as its raw rect, which may be a small
 * partial image drawn at an offset, and applies no disposal method. This decoder
 * composites the frames itself.
 *
 * Pipeline:
 *   1. Read each [BufferedImage] frame + its image metadata
 *      (offset, disposal method, delay).
 *   2. Composite onto a single full-canvas accumulator with the default
 *      source-over composite, so transparent rect pixels reveal what's underneath.
 *   3. Snapshot the accumulator after each frame (bilinearly downscaled when it
 *      exceeds the size cap).
 *   4. Apply the chosen disposal method before the next frame.
 */
object GifDecoder {

    /** Default cap on decoded width/height. */
    const val DEFAULT_MAX_DIMENSION: Int = 128

    class Gif(val width: Int, val height: Int, val frames: List<IntArray>, val delaysMs: IntArray)

    /**
     * Returns a fully-composited GIF capped to [maxDimension]px on the longest side,
     * or `null` if no GIF reader is available or the file has no frames.
     */
    fun read(path: Path, maxDimension: Int = DEFAULT_MAX_DIMENSION): Gif? {
        val readers = ImageIO.getImageReadersByFormatName("gif")
        if (!readers.hasNext()) return null
        val reader = readers.next()
        return Files.newInputStream(path).use { input ->
            ImageIO.createImageInputStream(input).use { stream ->
                try {
                    reader.setInput(stream, false, false)
                    decode(reader, maxDimension)
                } finally {
                    // The reader is disposed even when decoding throws. The streams are closed
                    // afterwards by use.
                    reader.dispose()
                }
            }
        }
    }

    private fun decode(reader: ImageReader, maxDimension: Int): Gif? {
        // Passing true lets the reader scan the whole stream to count frames, and zero frames
        // gives null.
        val frameCount = reader.getNumImages(true).takeIf { it > 0 } ?: return null

        val (canvasW, canvasH) = logicalScreen(reader)
        val accum = BufferedImage(canvasW, canvasH, BufferedImage.TYPE_INT_ARGB)
        val g = accum.createGraphics()

        // Only downscales, never enlarges. For example, a 300x150 canvas with a cap of 128 gives a
        // ratio of 0.4267 and an output of 128x64.
        val ratio = min(1.0, maxDimension.toDouble() / max(canvasW, canvasH))
        val outW = max(1, (canvasW * ratio).roundToInt())
        val outH = max(1, (canvasH * ratio).roundToInt())
        // When the size is unchanged, no scaled buffer is made and snapshots read the accumulator
        // directly.
        val scaled: BufferedImage? = if (outW == canvasW && outH == canvasH) null
        else BufferedImage(outW, outH, BufferedImage.TYPE_INT_ARGB)

        val frames = ArrayList<IntArray>(frameCount)
        val delays = ArrayList<Int>(frameCount)

        try {
            for (i in 0 until frameCount) {
                val frame = reader.read(i)
                val meta = frameMeta(reader, i)

                // The copy must be taken before this frame is drawn, since restoreToPrevious
                // returns the canvas to how it looked before the frame.
                val previousForRestore = if (meta.disposal == "restoreToPrevious") copyOf(accum) else null

                g.drawImage(frame, meta.x, meta.y, null)

                // The snapshot is taken after drawing but before disposal, so each stored frame
                // shows what the GIF displays while that frame is on screen.
                frames.add(snapshot(accum, scaled, outW, outH))
                // A delay of zero or less is replaced by 100 ms.
                delays.add(if (meta.delayMs > 0) meta.delayMs else DEFAULT_DELAY_MS)

                when (meta.disposal) {
                    "restoreToBackgroundColor" ->
                        clearRect(g, meta.x, meta.y, frame.width, frame.height)
                    "restoreToPrevious" ->
                        if (previousForRestore != null) {
                            // Clear first so pixels that were transparent in the saved copy come
                            // back transparent; drawing with source-over alone would leave the
                            // current frame showing through.
                            clearRect(g, 0, 0, canvasW, canvasH)
                            g.drawImage(previousForRestore, 0, 0, null)
                        }
                    // "none" and unknown values: leave the accumulator as-is
                }
            }
        } finally {
            g.dispose()
        }

        return Gif(outW, outH, frames, delays.toIntArray())
    }

    private fun snapshot(
        accum: BufferedImage,
        scaled: BufferedImage?,
        outW: Int, outH: Int,
    ): IntArray {
        // Here outW and outH equal the canvas size, so this reads the whole accumulator.
        if (scaled == null) return accum.getRGB(0, 0, outW, outH, null, 0, outW)
        val sg = scaled.createGraphics()
        try {
            // Src overwrites the reused scaled buffer entirely, so nothing from the previous frame
            // blends into this one.
            sg.composite = AlphaComposite.Src
            sg.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR)
            sg.drawImage(accum, 0, 0, outW, outH, null)
        } finally {
            sg.dispose()
        }
        return scaled.getRGB(0, 0, outW, outH, null, 0, outW)
    }

    private fun logicalScreen(reader: ImageReader): Pair<Int, Int> {
        val fromMeta = runCatching {
            val meta = reader.streamMetadata
            val root = meta.getAsTree("javax_imageio_gif_stream_1.0")
            val lsd = child(root, "LogicalScreenDescriptor") ?: return@runCatching null
            val w = attr(lsd, "logicalScreenWidth")?.toIntOrNull() ?: return@runCatching null
            val h = attr(lsd, "logicalScreenHeight")?.toIntOrNull() ?: return@runCatching null
            w to h
        }.getOrNull()
        // A zero or missing logical screen size falls back to the first frame's size, floored at 1
        // so BufferedImage gets valid dimensions.
        if (fromMeta != null && fromMeta.first > 0 && fromMeta.second > 0) return fromMeta
        return max(reader.getWidth(0), 1) to max(reader.getHeight(0), 1)
    }

    private class FrameMeta(val x: Int, val y: Int, val disposal: String, val delayMs: Int)

    /**
     * If the metadata can't be read, the frame is drawn at the origin with no disposal and the
     * default delay.
     */
    private fun frameMeta(reader: ImageReader, index: Int): FrameMeta = runCatching {
        val root = reader.getImageMetadata(index).getAsTree("javax_imageio_gif_image_1.0")
        val desc = child(root, "ImageDescriptor")
        val gce = child(root, "GraphicControlExtension")
        val x = attr(desc, "imageLeftPosition")?.toIntOrNull() ?: 0
        val y = attr(desc, "imageTopPosition")?.toIntOrNull() ?: 0
        val disposal = attr(gce, "disposalMethod") ?: "none"
        // GIF delays are in centiseconds, so a value of 7 becomes 70 ms.
        val centiseconds = attr(gce, "delayTime")?.toIntOrNull() ?: 0
        FrameMeta(x, y, disposal, centiseconds * 10)
    }.getOrElse { FrameMeta(0, 0, "none", 0) }

    private fun child(node: Node?, name: String): Node? {
        var c = node?.firstChild
        while (c != null) {
            if (c.nodeName == name) return c
            c = c.nextSibling
        }
        return null
    }

    private fun attr(node: Node?, name: String): String? =
        node?.attributes?.getNamedItem(name)?.nodeValue

    private fun copyOf(src: BufferedImage): BufferedImage {
        val c = BufferedImage(src.width, src.height, BufferedImage.TYPE_INT_ARGB)
        val g = c.createGraphics()
        g.drawImage(src, 0, 0, null)
        g.dispose()
        return c
    }

    private fun clearRect(g: Graphics2D, x: Int, y: Int, w: Int, h: Int) {
        val old = g.composite
        g.composite = AlphaComposite.Clear
        // The Clear composite sets the pixels to fully transparent. Filling with a colour would
        // leave an opaque background.
        g.fillRect(x, y, w, h)
        // The composite is restored so later frames still draw with source-over.
        g.composite = old
    }

    /** Delay used for frames without a positive delay. */
    private const val DEFAULT_DELAY_MS: Int = 100
}
