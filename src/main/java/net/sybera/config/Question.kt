package net.sybera.config

/** A question shown by the wizard. */
data class Question(
    val id: String,
    val order: Int,
    val title: String,
    val choices: List<Choice>,
    val compact: Boolean = false,
)
