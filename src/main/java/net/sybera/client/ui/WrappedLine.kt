package net.sybera.client.ui

/** A laid-out text line and how many characters of the source it consumes (spaces included). */
data class WrappedLine(
    val text: String,
    val consumed: Int,
)
