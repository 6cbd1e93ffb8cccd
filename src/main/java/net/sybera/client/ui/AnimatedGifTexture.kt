package net.sybera.client.ui

import net.minecraft.class_1011
import net.minecraft.class_1043

/**
 * A texture that plays a decoded GIF, re-uploading the GPU texture only when the visible frame
 * changes.
 */
internal class AnimatedGifTexture private constructor(
    label: String,
    gif: GifDecoder.Gif,
    private val buffer: class_1011,
) : class_1043({ label }, buffer) {

    private val width = gif.width
    private val height = gif.height

    private var frames: List<IntArray>? = gif.frames
    private val cumulativeMs = LongArray(gif.frames.size)
    private val totalMs: Long
    private var currentFrame = -1

    constructor(label: String, gif: GifDecoder.Gif) : this(
        label,
        gif,
        class_1011(gif.width, gif.height, false),
    )

    init {
        var acc = 0L
        for (i in gif.frames.indices) {
            // Each delay is raised to at least 1 ms, so every frame occupies time. For delays 0,
            // 50, 100 the cumulative ends are 1, 51, 151.
            acc += gif.delaysMs[i].coerceAtLeast(1)
            cumulativeMs[i] = acc
        }
        totalMs = acc
        // Uploads the first frame at construction, so the texture never starts blank.
        show(0)
    }

    /**
     * Switches the displayed frame to whatever is due at [nowMs], uploading it only when that has
     * changed. Cheap to call every frame.
     */
    fun advance(nowMs: Long) {
        val decoded = frames ?: return
        // Single-frame GIFs, or frames already released, keep whatever was last uploaded.
        if (totalMs <= 0L || decoded.size <= 1) return
        // Time wraps with the loop length, so the animation repeats. Example: totalMs 151 and
        // nowMs 200 give t 49.
        val wanted = frameAt(nowMs.mod(totalMs), decoded.size)
        if (wanted != currentFrame) show(wanted)
    }

    /** Drops the decoded pixels. */
    fun releaseFrames() {
        frames = null
    }

    private fun frameAt(t: Long, frameCount: Int): Int {
        // Picks the first frame whose cumulative end is past t. With ends 1, 51, 151: t 0 gives 0,
        // t 1 gives 1, t 49 gives 1.
        val idx = cumulativeMs.binarySearch(t).let { if (it >= 0) it + 1 else -it - 1 }
        return idx.coerceIn(0, frameCount - 1)
    }

    private fun show(frameIndex: Int) {
        val decoded = frames ?: return
        val argb = decoded.getOrNull(frameIndex) ?: return
        currentFrame = frameIndex
        for (y in 0 until height) for (x in 0 until width) {
            // Pixels are stored row-major, so pixel (x, y) is at index y * width + x.
            buffer.method_61941(x, y, argb[y * width + x])
        }
        // Pushes the rewritten buffer to the GPU once per frame change, not once per pixel.
        method_4524()
    }
}
