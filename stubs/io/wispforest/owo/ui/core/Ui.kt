// Stand-in for owo-lib's UI core types (colour, size, graphics), which are not served here. The
// graphics records what is drawn on it instead of drawing pixels.
package io.wispforest.owo.ui.core

class Color(val red: Float, val green: Float, val blue: Float, val alpha: Float)

class Size private constructor(val width: Int, val height: Int) {
    companion object {
        fun of(width: Int, height: Int) = Size(width, height)
    }
}

class OwoUIGraphics {
    val drawn = ArrayList<String>()

    fun record(what: String) {
        drawn += what
    }
}
