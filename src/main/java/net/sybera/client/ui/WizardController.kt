package net.sybera.client.ui

import io.wispforest.owo.braid.core.ListenableValue
import net.sybera.config.Choice
import net.sybera.config.Question
import net.sybera.config.Theme
import net.sybera.config.recommendedChoice

/** The wizard's phases. */
private enum class Stage {
    APPEARING,
    LEAVING,
    DISMISS_CARDS,
    DISMISS_BG,
    FINISHED
}

/**
 * The wizard's whole state. It holds no scale, size, or position. Stages advance
 * in [tick] from stored start times, and every change bumps [revision] so the
 * widget tree rebuilds.
 */
class WizardController(
    val questions: List<Question>,
    val theme: Theme,
    private val onFinish: (Map<String, String>) -> Unit,
    private val onCue: (WizardCue) -> Unit = {},
    private val clock: () -> Long = System::currentTimeMillis,
) {
    /** Bumped on every state change to rebuild the tree. */
    val revision = ListenableValue(0)

    /** Cached unscaled card content heights. */
    val contentHeights = HashMap<String, Double>()

    private var stage = Stage.APPEARING
    private var stepIdx = 0
    private val selections = LinkedHashMap<String, String>()
    // One flag per choice of the current question; it is resized whenever the step changes.
    private var cardStarted = BooleanArray(0)
    private var stageStartMs = 0L
    private var leaveStartMs = 0L
    private var dismissStartMs = 0L
    private var bgFadeStartMs = 0L
    private var pendingStep: Int? = null
    private var titleVisible = 0
    // The title types one character every TITLE_CHAR_MS, so a 20-character title takes 560 ms.
    private var nextTitleCharMs = 0L

    fun start(now: Long) {
        stage = Stage.APPEARING
        stepIdx = 0
        // A setup with no questions gets no cards rather than failing here.
        cardStarted = BooleanArray(questions.firstOrNull()?.choices?.size ?: 0)
        stageStartMs = now
        titleVisible = 0
        nextTitleCharMs = now + TITLE_CHAR_MS
        invalidate()
    }

    fun step(): Int = stepIdx

    fun total(): Int = questions.size

    // This throws on an empty question list, and start does not guard against that.
    fun currentQuestion(): Question = questions[stepIdx]

    /** Whether the cards accept input: only while appearing. */
    fun cardsSelectable(): Boolean = stage === Stage.APPEARING

    /** Whether the current step is on screen. */
    private fun shown(): Boolean = stage === Stage.APPEARING

    /** Target reveal of card [index]; cards are staggered by [STAGGER_MS]. */
    fun cardTarget(index: Int): Double =
        if (shown() && index < cardStarted.size && cardStarted[index]) 1.0 else 0.0

    /** Target appear progress of the title. */
    fun titleTarget(): Double = if (shown()) 1.0 else 0.0

    fun titleText(): String = currentQuestion().title

    /** The number of title characters typed out so far. */
    fun titleVisibleCount(): Int = titleVisible.coerceIn(0, titleText().length)

    /** Target appear progress of the back button. */
    fun backTarget(): Double = if (shown() && stepIdx > 0) 1.0 else 0.0

    fun backSelectable(): Boolean = stage === Stage.APPEARING && stepIdx > 0

    fun backgroundTarget(): Double = if (stage === Stage.DISMISS_BG) 0.0 else 1.0

    /** Card click: record the selection and move to the next question or dismiss. */
    fun select(index: Int) {
        // Input is ignored during every transition, so a second click cannot queue another step.
        if (stage !== Stage.APPEARING) {
            return
        }
        val question = currentQuestion()
        val choice = question.choices.getOrNull(index) ?: return
        selections[question.id] = choice.id
        // On the last question a selection dismisses instead of advancing.
        if (stepIdx < questions.lastIndex) {
            beginLeave(stepIdx + 1)
        } else {
            beginDismiss()
        }
    }

    /** Back button: the current question leaves and the previous one returns. */
    fun back() {
        if (stage !== Stage.APPEARING || stepIdx == 0) {
            return
        }
        beginLeave(stepIdx - 1)
    }

    /** Escape: fill the remaining questions with their recommended choices, then dismiss. */
    fun requestDismiss() {
        if (stage !== Stage.APPEARING) {
            return
        }
        // Earlier answers are kept, and only unanswered questions from the current one onward get
        // defaults; a question with no recommended choice stays out of the result.
        for (i in stepIdx until questions.size) {
            val question = questions[i]
            if (question.id in selections) {
                continue
            }
            recommendedChoice(question)?.let { selections[question.id] = it.id }
        }
        beginDismiss()
    }

    /** Rebuilds the tree after a resize unless the wizard has finished. */
    fun notifyResize() {
        if (stage === Stage.FINISHED) {
            return
        }
        invalidate()
    }

    private fun beginLeave(next: Int) {
        pendingStep = next
        stage = Stage.LEAVING
        leaveStartMs = clock()
        invalidate()
    }

    private fun beginDismiss() {
        stage = Stage.DISMISS_CARDS
        dismissStartMs = clock()
        invalidate()
    }

    /** Advances the stages to [now]. */
    fun tick(now: Long) {
        when (stage) {
            Stage.APPEARING -> {
                var changed = false
                for (i in cardStarted.indices) {
                    // Card i starts i * STAGGER_MS after the stage begins, so the third card
                    // starts at 180 ms.
                    if (!cardStarted[i] && now >= stageStartMs + i * STAGGER_MS) {
                        cardStarted[i] = true
                        changed = true
                    }
                }
                // At most one character is typed per tick, so a slow frame rate slows the typing.
                if (titleVisible < titleText().length && now >= nextTitleCharMs) {
                    val typed = titleText()[titleVisible]
                    titleVisible += 1
                    nextTitleCharMs = now + TITLE_CHAR_MS
                    // Whitespace is typed silently, with no sound cue.
                    if (!typed.isWhitespace()) {
                        onCue(WizardCue.TYPED_CHARACTER)
                    }
                    changed = true
                }
                if (changed) {
                    invalidate()
                }
            }

            Stage.LEAVING -> if (now >= leaveStartMs + DISAPPEAR_MS) {
                // LEAVING is only entered through beginLeave, which always sets pendingStep.
                stepIdx = pendingStep!!
                cardStarted = BooleanArray(currentQuestion().choices.size)
                stage = Stage.APPEARING
                stageStartMs = now
                titleVisible = 0
                nextTitleCharMs = now + TITLE_CHAR_MS
                pendingStep = null
                invalidate()
            }

            Stage.DISMISS_CARDS -> if (now >= dismissStartMs + CARDS_OUT_MS) {
                stage = Stage.DISMISS_BG
                bgFadeStartMs = now
                invalidate()
            }

            Stage.DISMISS_BG -> if (now >= bgFadeStartMs + BG_OUT_MS) {
                stage = Stage.FINISHED
                onCue(WizardCue.FINISHED)
                // The selections are copied, so the callback receives a map the controller no
                // longer changes; the insertion order is kept.
                onFinish(LinkedHashMap(selections))
                invalidate()
            }

            Stage.FINISHED -> {}
        }
    }

    private fun invalidate() {
        revision.setValue(revision.value() + 1)
    }

    private companion object {
        /** The delay between card starts. */
        const val STAGGER_MS = 90L

        /** How long the current step takes to leave. */
        const val DISAPPEAR_MS = 400L

        /** The length of a card collapse during dismissal. */
        const val CARDS_OUT_MS = 400L

        /** The length of the background fade during dismissal. */
        const val BG_OUT_MS = 420L

        /** The delay between typed title characters. */
        const val TITLE_CHAR_MS = 28L
    }
}
