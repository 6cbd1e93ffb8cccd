/*
 * Carries a registered preview texture's id, cache key and pixel size.
 */
package net.sybera.client.ui

import net.minecraft.class_2960

class TextureHandle(
    internal val id: class_2960,
    internal val key: String,
    internal val width: Int,
    internal val height: Int,
)
