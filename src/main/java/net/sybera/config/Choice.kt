package net.sybera.config

/**
 * One answer. Its [effects] are applied when this choice is picked, together with any
 * [conditionalEffects] whose requirements are met.
 */
data class Choice(
    val id: String,
    val title: String,
    val description: String,
    /** The preview block for this option; null when there is none. */
    val preview: Preview?,
    val effects: List<Effect>,
    /** Extra effect groups applied only when the selections satisfy a [ConditionalEffects]
     *  clause. Resolution is via [effectsFor]. */
    val conditionalEffects: List<ConditionalEffects> = emptyList(),
    /** Highlight this choice as the recommended pick. */
    val recommended: Boolean = false,
    val theme: ThemeOverride? = null,
    val soundPreview: SoundPreview? = null,
) {
    /**
     * The effect list actually applied when this choice is selected, given the current
     * [selections] (questionId → choiceId). A [conditionalEffects] group is included when every
     * one of its require clauses matches; each group is checked on its own. The base [effects]
     * are always included.
     *
     * If [selections] is null, ALL conditionals are included.
     */
    fun effectsFor(selections: Map<String, String>?): List<Effect> {
        // A group with an empty requires map always matches, since all() on no entries is true.
        // Groups are checked independently, so several can apply at once; a missing question in
        // selections never matches a clause.
        val active = conditionalEffects.filter { block ->
            selections == null ||
                block.requires.all { (qid, cid) -> selections[qid] == cid }
        }
        // Base effects come first, then active groups in declaration order; later entries follow
        // earlier ones in the list. Duplicates are kept, not merged.
        return effects + active.flatMap { it.effects }
    }
}
