package net.sybera.client.ui

import io.wispforest.owo.ui.core.Size
import io.wispforest.owo.ui.util.NinePatchTexture
import java.nio.file.Files
import java.nio.file.Path
import net.minecraft.class_1011
import net.minecraft.class_1043
import net.minecraft.class_2960
import net.minecraft.class_310
import net.sybera.config.ThemeImage
import net.sybera.util.ImageAdjust
import net.sybera.util.ImageFiles
import net.sybera.util.Log

/** Loads setup-folder images into textures for a preview. */
class PreviewTextures(private val setupDir: Path) : AutoCloseable {
    /**
     * Null values are cached on purpose so a missing or unreadable file is tried once, not every
     * frame; the key covers the file and its grading.
     */
    private val cache = HashMap<String, TextureHandle?>()
    private val frames = HashMap<String, NinePatchTexture?>()

    /** Animated images, keyed the same way as [cache]; ticked while visible. */
    private val animated = LinkedHashMap<String, AnimatedGifTexture>()

    /** Cache keys currently on screen and so due a frame. Everything else is left untouched. */
    private var visible: Set<String> = emptySet()

    private var closed = false

    /** The [ImageArt] for [image], or null when the file is missing or unreadable. Cached. */
    fun art(image: ThemeImage): ImageArt? {
        val handle = load(image) ?: return null
        return ImageArt(handle, image.fit, frameOf(image, handle))
    }

    /** The nine-slice for [image], built once per source and patch geometry. */
    private fun frameOf(image: ThemeImage, handle: TextureHandle): NinePatchTexture? {
        val ninePatch = image.ninePatch ?: return null
        // Keyed by the texture key plus patch geometry, so the same image framed two ways gets two
        // nine-slices.
        val key = "${handle.key}|${ninePatch.cornerWidth}|${ninePatch.cornerHeight}|${ninePatch.repeat}"

        // containsKey rather than a null check, because a null entry means the patch leaves no
        // centre and must not be rebuilt or warned about again.
        if (frames.containsKey(key)) return frames[key]

        val patches = ninePatch.patchesFor(handle.width, handle.height)

        if (patches == null) {
            Log.warn("${image.file} is ${handle.width}x${handle.height}, which leaves no centre " +
                    "inside ${ninePatch.cornerWidth}x${ninePatch.cornerHeight} corners, so it is stretched, not framed")
        }

        val texture = patches?.let {
            NinePatchTexture(
                handle.id, 0, 0,
                Size.of(it.cornerWidth, it.cornerHeight),
                Size.of(it.centerWidth, it.centerHeight),
                Size.of(handle.width, handle.height),
                ninePatch.repeat,
            )
        }

        // Stores null too, so an image too small for its corners is warned about only once.
        return texture.also { frames[key] = it }
    }

    fun load(relFile: String): TextureHandle? = load(ThemeImage(relFile))

    /**
     * The texture for [image], or null when the file is missing or unreadable. Cached.
     */
    fun load(image: ThemeImage): TextureHandle? {
        if (closed) return null

        val key = keyOf(image)
        // The in check also hits cached nulls, so failures return null without a retry.
        if (key in cache) return cache[key]

        // Any exception while decoding or registering becomes null and is cached under the same
        // key as a success would be.
        return runCatching { loadUncached(image, key) }
            .onFailure { Log.warn("image ${image.file} could not be loaded: ${it.message}") }
            .getOrNull()
            .also { cache[key] = it }
    }

    private fun keyOf(image: ThemeImage): String =
        "${image.file}|${image.brightness}|${image.saturation}|${image.tint}"

    /** Records the handles that reached the screen this frame; only their frames may advance. */
    fun setVisible(handles: Collection<TextureHandle?>) {
        // Handles that failed to load arrive as null and are dropped; only keys count, so two
        // handles for one key act as one.
        visible = handles.filterNotNull().mapTo(HashSet()) { it.key }
    }

    /** Steps every on-screen animation to its frame for [nowMs]. */
    fun tick(nowMs: Long) {
        // Skips the walk when no GIF has been loaded.
        if (animated.isEmpty()) return

        animated.forEach { (key, texture) ->
            if (key in visible) texture.advance(nowMs)
        }
    }

    private fun loadUncached(image: ThemeImage, key: String): TextureHandle? {
        val path = ImageFiles.resolve(setupDir, image.file) ?: return null
        // The key holds the file name and grading values, so writing every character outside
        // a-z, 0-9, '/', '.' and '-' as '_' and its four hex digits keeps it a legal identifier
        // path, and two keys that differ only in case or such characters get two ids.
        val id = class_2960.method_60655("sybera", "preview/" + SANITIZE.replace(key) { "_%04x".format(it.value[0].code) })
        val manager = class_310.method_1551().method_1531()

        // GIFs take their own path; every frame is graded and the texture joins [animated] so tick
        // can step it.
        if (path.fileName.toString().endsWith(".gif", ignoreCase = true)) {
            val decoded = GifDecoder.read(path) ?: return null
            // A GIF with no frames counts as unreadable and is cached as null.
            if (decoded.frames.isEmpty()) return null
            for (frame in decoded.frames)
                ImageAdjust.apply(frame, image.brightness, image.saturation, image.tint)
            val texture = AnimatedGifTexture(image.file, decoded)
            manager.method_4616(id, texture)
            animated[key] = texture
            return TextureHandle(id, key, decoded.width, decoded.height)
        }

        // The stream is closed by use before the image is graded and uploaded.
        val decoded = Files.newInputStream(path).use { class_1011.method_4309(it) }
        val texture = class_1043({ image.file }, adjust(decoded, image))
        // Uploads the graded pixels; adjust must run before this, since it edits the image in
        // place.
        texture.method_4524()
        manager.method_4616(id, texture)
        return TextureHandle(id, key, decoded.method_4307(), decoded.method_4323())
    }

    /** Grades [source] for display without painting the saved file. */
    private fun adjust(source: class_1011, image: ThemeImage): class_1011 {
        // Grading with no effect skips the per-pixel pass over the image.
        if (ImageAdjust.isIdentity(image.brightness, image.saturation, image.tint)) return source

        for (y in 0 until source.method_4323())
            for (x in 0 until source.method_4307())
                // Writes back into [source] itself; the file on disk is not touched.
                source.method_61941(x, y, ImageAdjust.applyPixel(
                    source.method_61940(x, y), image.brightness, image.saturation, image.tint))
        return source
    }

    override fun close() {
        // Set first so a load after close returns null instead of registering new textures.
        closed = true

        // Animated frames are freed here; still textures stay registered with the texture manager.
        for (texture in animated.values) texture.releaseFrames()
        animated.clear()

        cache.clear()
        frames.clear()
        visible = emptySet()
    }

    private companion object {
        val SANITIZE = Regex("[^a-z0-9/.-]")
    }
}
