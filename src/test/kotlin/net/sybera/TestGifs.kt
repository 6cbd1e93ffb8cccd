/*
 * Builds small animated GIF fixtures for the tests. Each GifFrame becomes a solid-colour image,
 * and its delay, disposal and offset go into that frame's GIF metadata. writeGif then streams all
 * frames, in list order, as one sequence through a single ImageIO GIF writer.
 */
package net.sybera

import java.awt.image.BufferedImage
import java.nio.file.Files
import java.nio.file.Path
import javax.imageio.IIOImage
import javax.imageio.ImageIO
import javax.imageio.ImageTypeSpecifier
import javax.imageio.metadata.IIOMetadataNode

/** One GIF frame: a [w] x [h] rect of [argb] at ([x], [y]), shown for [delayCs] centiseconds. */
class GifFrame(val x: Int, val y: Int, val w: Int, val h: Int, val argb: Int, val delayCs: Int, val disposal: String = "none")

/** Writes an animated GIF through ImageIO; the first frame sets the canvas size. */
fun writeGif(path: Path, frames: List<GifFrame>) {
    /**
     * Uses the first GIF writer that ImageIO lists; next() throws if none is registered.
     */
    val writer = ImageIO.getImageWritersByFormatName("gif").next()
    /**
     * toAbsolutePath makes sure a bare file name still has a parent folder to create.
     */
    Files.createDirectories(path.toAbsolutePath().parent)
    ImageIO.createImageOutputStream(path.toFile()).use { out ->
        writer.output = out
        writer.prepareWriteSequence(null)
        for (f in frames) {
            // TYPE_INT_RGB drops the alpha byte of argb, so every written pixel is opaque.
            val image = BufferedImage(f.w, f.h, BufferedImage.TYPE_INT_RGB)
            for (y in 0 until f.h) for (x in 0 until f.w) image.setRGB(x, y, f.argb)
            // The default metadata is read as a tree in the native GIF format and edited. The
            // edits take effect only when the tree is written back by setFromTree.
            val meta = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(image), null)
            val format = "javax_imageio_gif_image_1.0"
            val root = meta.getAsTree(format) as IIOMetadataNode
            (root.getElementsByTagName("GraphicControlExtension").item(0) as IIOMetadataNode).apply {
                // delayTime counts hundredths of a second, so delayCs = 5 means a 50 ms frame.
                setAttribute("delayTime", f.delayCs.toString())
                setAttribute("disposalMethod", f.disposal)
            }
            (root.getElementsByTagName("ImageDescriptor").item(0) as IIOMetadataNode).apply {
                setAttribute("imageLeftPosition", f.x.toString())
                setAttribute("imageTopPosition", f.y.toString())
            }
            meta.setFromTree(format, root)
            writer.writeToSequence(IIOImage(image, null, meta), null)
        }
        // The sequence must be ended while the stream is still open, inside use.
        writer.endWriteSequence()
    }
    writer.dispose()
}
