package net.sybera.config

/** Nine-patch slice dimensions in source-image pixels. */
data class NinePatchPatches(
    val cornerWidth: Int, val cornerHeight: Int,
    val centerWidth: Int, val centerHeight: Int,
)
