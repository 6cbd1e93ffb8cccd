@file:JvmName("WizardCardsKt")

package net.sybera.client.ui

/** The description's (smaller) text scale. */
const val DESC_SCALE = 1.2

/** The width a full card lays its content out at. */
const val INNER_W = 167.0


/** A compact card's inner width. */
const val COMPACT_INNER_W = 96.0

/**
 * The card padding on every side, unscaled.
 */
const val PAD = 11.5

/**
 * The side of the square preview frame, unscaled.
 */
const val IMG = 99.0

/**
 * The space between the preview and the title.
 */
const val IMG_GAP = 9.0

/**
 * The frame's inset around the preview art.
 */
const val IMG_BORDER = 1.0

/** The title's text scale. */
const val TITLE_SCALE = 1.625

/** The space between the title and the description. */
const val DESC_GAP = 12.0
