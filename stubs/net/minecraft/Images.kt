// Stand-in for Minecraft's native image (class_1011), textures (class_1044, class_1043) and
// texture manager (class_1060): real pixels through ImageIO, uploads counted instead of sent to a GPU.
package net.minecraft

import java.awt.image.BufferedImage
import java.io.IOException
import java.io.InputStream
import java.nio.file.Files
import java.nio.file.Path
import java.util.function.Supplier
import javax.imageio.ImageIO

/** An ARGB image. */
class class_1011(width: Int, height: Int, @Suppress("UNUSED_PARAMETER") useStb: Boolean) : AutoCloseable {
    private var image = BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB)

    fun method_4307(): Int = image.width

    fun method_4323(): Int = image.height

    fun method_61940(x: Int, y: Int): Int = image.getRGB(x, y)

    fun method_61941(x: Int, y: Int, argb: Int) = image.setRGB(x, y, argb)

    /** Writes the image as PNG. */
    fun method_4314(path: Path) {
        Files.newOutputStream(path).use { out ->
            if (!ImageIO.write(image, "png", out)) throw IOException("no PNG writer for $path")
        }
    }

    /**
     * Frees nothing, so the image stays usable after closing; the game frees its native memory,
     * and later pixel access throws.
     */
    override fun close() {}

    companion object {
        private val PNG_SIGNATURE = byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte())

        /** Reads a PNG; anything else is refused, as the game's reader does. */
        fun method_4309(input: InputStream): class_1011 {
            val bytes = input.readBytes()
            if (bytes.size < 4 || !bytes.copyOf(4).contentEquals(PNG_SIGNATURE)) throw IOException("Bad PNG Signature")
            val read = ImageIO.read(bytes.inputStream()) ?: throw IOException("unreadable PNG")
            return class_1011(read.width, read.height, false).also { it.image.createGraphics().apply { drawImage(read, 0, 0, null); dispose() } }
        }
    }
}

/** A texture. */
abstract class class_1044

/** A texture backed by an image; upload copies its pixels and counts the uploads. */
open class class_1043(private val label: Supplier<String>, private val image: class_1011) : class_1044() {
    var uploads = 0
        private set
    var uploaded = IntArray(0)
        private set

    val textureWidth: Int get() = image.method_4307()
    val textureHeight: Int get() = image.method_4323()

    fun method_4524() {
        uploaded = IntArray(textureWidth * textureHeight) { image.method_61940(it % textureWidth, it / textureWidth) }
        uploads++
    }

    override fun toString(): String = label.get()
}

/** Keeps the registered textures by id. */
class class_1060 {
    private val textures = HashMap<class_2960, class_1044>()

    fun method_4616(id: class_2960, texture: class_1044) {
        textures[id] = texture
    }

    fun get(id: class_2960): class_1044? = textures[id]
}
