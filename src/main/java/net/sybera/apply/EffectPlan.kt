package net.sybera.apply

import net.sybera.config.Choice
import net.sybera.config.Effect
import net.sybera.config.Question

/**
 * The pure functions that turn a set of answers into the effects to write.
 */
object EffectPlan {

    fun effectsFor(questions: List<Question>, selections: Map<String, String>): List<Effect> =
        questions.flatMap { q ->
            // A question with no recorded answer, or an answer matching no choice,
            // contributes nothing.
            val chosen = selections[q.id] ?: return@flatMap emptyList()
            // The first choice with a matching id wins, so duplicate choice ids after the first
            // are never used.
            val choice = q.choices.firstOrNull { it.id == chosen } ?: return@flatMap emptyList()
            // The whole selection map is passed, so a choice's effects may depend on answers to
            // other questions.
            choice.effectsFor(selections)
        }

    /**
     * The full list that moves from [previous] to [next]: the undo of whatever [previous]
     * wrote that [next] does not write again, followed by the effects of [next].
     */
    fun build(
        questions: List<Question>,
        previous: Map<String, String>,
        next: Map<String, String>,
    ): List<Effect> = undoOf(effectsFor(questions, previous), effectsFor(questions, next)) +
        effectsFor(questions, next)

    /** The undo of every effect any choice of any question can write. */
    fun resetPlan(questions: List<Question>): List<Effect> =
        undoOf(questions.asSequence().flatMap { q -> q.choices.asSequence() }
            .flatMap { it.effectsFor(null).asSequence() }.toList(), emptyList())

    /**
     * What [applied] has to reverse **and** [keptBy] does not also write.
     *
     * Keyed on the claim rather than the whole effect, so anything [keptBy] writes to the
     * same place is not undone.
     */
    private fun undoOf(applied: List<Effect>, keptBy: List<Effect>): List<Effect> {
        // Holds claims only, so a kept effect with a different value on the same key, pack or file
        // still blocks the undo.
        val kept = keptBy.mapNotNull(EffectInverse::claimOf).toSet()
        // distinct drops repeated inverses, such as two choices that replaced the same target.
        return applied.asSequence().filterNot { EffectInverse.claimOf(it) in kept }
            .flatMap { EffectInverse.of(it).asSequence() }.distinct().toList()
    }
}
