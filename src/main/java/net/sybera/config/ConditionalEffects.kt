package net.sybera.config

/**
 * Effects applied only when the user's selections match every entry in [requires].
 *
 * The requires map maps questionId → choiceId — match means "the user picked exactly this
 * choice for that question".
 */
data class ConditionalEffects(
    val requires: Map<String, String>,
    val effects: List<Effect>,
)
