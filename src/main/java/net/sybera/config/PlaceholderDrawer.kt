package net.sybera.config

import java.nio.file.Path

/** Draws a placeholder at [target] for the given [index]. */
fun interface PlaceholderDrawer {
    /**
     * index is passed through as given; its range is up to the implementation.
     */
    fun draw(target: Path, index: Int)
}
