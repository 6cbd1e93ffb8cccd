package net.sybera.config

/**
 * The player setup: whether setup has been completed and the option picked for each
 * question.
 */
data class SetupState(
    val setupComplete: Boolean = false,
    val selections: Map<String, String> = emptyMap(),
)
