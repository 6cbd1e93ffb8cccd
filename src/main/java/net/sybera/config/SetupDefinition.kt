package net.sybera.config

/**
 * A fully resolved setup: its questions plus the resolved screen theme.
 */
data class SetupDefinition(
    val questions: List<Question> = emptyList(),
    val theme: Theme = Theme.DEFAULT,
) {
    /**
     * True only when there are no questions; the theme is ignored.
     */
    val isEmpty: Boolean get() = questions.isEmpty()

    companion object {
        val EMPTY = SetupDefinition()
    }
}
