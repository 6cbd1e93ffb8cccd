package net.sybera.config

/** Sizes the four corners of a nine-patch panel. */
data class NinePatch(val cornerWidth: Int, val cornerHeight: Int, val repeat: Boolean = false) {
    /** Computes patch dimensions for an asset of the given size, or null if the corner sizes
     *  leave no room to fill. */
    fun patchesFor(imageWidth: Int, imageHeight: Int): NinePatchPatches? {
        // Zero or negative corners cannot be sliced, so they give null.
        if (cornerWidth < 1 || cornerHeight < 1) return null
        val centerW = imageWidth - (cornerWidth * 2)
        val centerH = imageHeight - (cornerHeight * 2)
        // For example, a 10-pixel-wide image with 4-pixel corners leaves a 2-pixel centre, while
        // 5-pixel corners leave none and give null.
        if (centerW < 1 || centerH < 1) return null
        return NinePatchPatches(cornerWidth, cornerHeight, centerW, centerH)
    }
}
