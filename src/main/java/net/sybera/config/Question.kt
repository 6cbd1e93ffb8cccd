package net.sybera.config

/** A question shown by the wizard. */
data class Question(
    val id: String,
    val order: Int,
    val title: String,
    val choices: List<Choice>,
    val compact: Boolean = false,
)

/** The choice marked recommended, otherwise the middle one (the second of two). */
fun recommendedChoice(question: Question): Choice? {
    val choices = question.choices
    return choices.firstOrNull { it.recommended }
        ?: choices.getOrNull(if (choices.size == 2) 1 else (choices.size - 1) / 2)
}
