/*
 * Declares an enum with two image fit modes, STRETCH and TILE.
 */
package net.sybera.config

enum class ImageFit { STRETCH, TILE }
