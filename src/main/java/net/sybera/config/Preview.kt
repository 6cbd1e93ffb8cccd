package net.sybera.config

/** A preview of type [type] backed by [file]. */
data class Preview(val type: String, val file: String) {
    /**
     * The match is exact, so the type string is case-sensitive.
     */
    val isImage get() = type == IMAGE

    companion object { const val IMAGE = "image" }
}
