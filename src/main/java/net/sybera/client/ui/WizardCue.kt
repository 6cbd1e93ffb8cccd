package net.sybera.client.ui

/** A sound cue from the wizard: a character lands, or the setup completes. */
enum class WizardCue {
    /**
     * Sent for each non-whitespace title character.
     */
    TYPED_CHARACTER,
    /**
     * Sent once, just before the selections are handed on.
     */
    FINISHED,
}
