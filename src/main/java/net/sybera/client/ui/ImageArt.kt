package net.sybera.client.ui

import io.wispforest.owo.ui.util.NinePatchTexture
import net.sybera.config.ImageFit

/**
 * A loaded panel image ready to draw: the GPU [handle], the [fit] mode it should
 * be displayed with, and an optional [NinePatchTexture].
 */
class ImageArt(
    internal val handle: TextureHandle,
    internal val fit: ImageFit,
    internal val patch: NinePatchTexture?,
)
