package net.sybera.session

import java.nio.file.Path
import net.sybera.apply.ApplyEngine
import net.sybera.apply.EffectPlan
import net.sybera.config.AssetScaffolder
import net.sybera.config.Effect
import net.sybera.config.PlaceholderDrawer
import net.sybera.config.Question
import net.sybera.config.QuestionLoader
import net.sybera.config.SetupConfig
import net.sybera.config.SetupDefinition
import net.sybera.config.SetupState
import net.sybera.config.Theme
import net.sybera.util.Log

/**
 * One place that knows how setup state, the installer and the assets fit together.
 *
 * The parsed definition is cached here, which is why every path that writes setup files or state
 * calls [reload] or one of the methods below, which do so themselves.
 */
class SetupSession(
    private val gameDir: Path,
    /** The Minecraft config directory, where mod configs read by `mod_config` effects live. */
    private val configDir: Path,
    /** Draws a preview image missing from the setup directory, when there is a way to. */
    private val placeholder: PlaceholderDrawer? = null
) {
    /**
     * A fresh SetupConfig on each access, so no state read through it is held between calls.
     */
    private val store: SetupConfig
        get() = SetupConfig(setupDir)

    /**
     * Null means not yet loaded; cleared by reload so the next definition() call parses and
     * scaffolds again.
     */
    private var prepared: SetupDefinition? = null

    /** The setup directory, under `config/`. */
    val setupDir: Path
        get() = configDir.resolve("sybera")

    /**
     * The parsed setup definition, ready to use as-is.
     *
     * It is produced once and cached until [reload] or one of the mutating methods below forces
     * it again. [SetupConfig.scaffoldIfMissing] runs before any load, and the referenced assets
     * are scaffolded each time the definition is loaded.
     */
    fun definition(): SetupDefinition {
        val cached = prepared
        if (cached != null) return cached
        // Default files must exist before QuestionLoader reads the directory.
        store.scaffoldIfMissing()
        val definition = QuestionLoader.load(setupDir)
        scaffoldAssets(definition)
        // Cached only after scaffolding succeeds, so a failed load is retried on the next call.
        return definition.also { prepared = it }
    }

    /** Drop anything derived from the setup directory, for the next [definition] call to redo. */
    fun reload() {
        prepared = null
    }

    val isComplete: Boolean get() = store.loadState().setupComplete

    /** Flag setup as due for a re-run, keeping the stored selections. */
    fun markForReopen() {
        store.saveState(store.loadState().copy(setupComplete = false))
        reload()
    }

    /** Persist choices, then converge the game and mod configs on them. */
    fun finish(selections: Map<String, String>): ApplyEngine.Report {
        val questions = definition().questions
        // The state on disk still describes what was applied last; diff against that.
        val previous = store.loadState().selections
        // State is saved before applying, so failed effects do not keep setup from counting as
        // complete.
        store.saveState(SetupState(true, selections))
        val report = engine().applyAll(EffectPlan.build(questions, previous, selections))
        reportFailures(report)
        return report
    }

    /** Revert everything setup wrote, then forget that it was ever run. */
    fun restore(): ApplyEngine.Report {
        // The definition is read before state is cleared and the cache dropped, so the reset plan
        // covers the questions that were applied.
        val report = engine().applyAll(EffectPlan.resetPlan(definition().questions))
        store.saveState(SetupState())
        reload()
        reportFailures(report)
        return report
    }

    /**
     * Built per call so it always sees the current setupDir.
     */
    private fun engine(): ApplyEngine = ApplyEngine(gameDir, configDir, setupDir)

    /** Scaffold the images and files the definition references. */
    private fun scaffoldAssets(definition: SetupDefinition) {
        AssetScaffolder.scaffoldImages(setupDir, imageFiles(definition), placeholder)
        AssetScaffolder.scaffoldFiles(setupDir, replaceFileSources(definition.questions))
    }

    /** Every image the theme and the choices point at. */
    private fun imageFiles(definition: SetupDefinition): List<String> {
        val files = mutableListOf<String>()
        definition.questions.forEach { question ->
            question.choices.forEach { choice ->
                choice.preview?.let { if (it.isImage) files += it.file }
                // A choice theme is merged over the global one, so images it inherits or overrides
                // are both collected.
                val theme = definition.theme.merge(choice.theme)
                theme.background.image?.let { files += it.file }
                theme.card.image?.let { files += it.file }
            }
        }
        definition.theme.background.image?.let { files += it.file }
        definition.theme.card.image?.let { files += it.file }
        // Several choices may share an image; each is scaffolded once.
        return files.distinct()
    }

    /** The source of every replace_file effect. */
    private fun replaceFileSources(questions: List<Question>): List<String> =
        questions.asSequence()
            .flatMap { it.choices.asSequence() }
            .flatMap { it.effectsFor(null).asSequence() }
            .filterIsInstance<Effect.ReplaceFile>()
            .map { it.source }
            .distinct()
            .toList()

    /**
     * Logs nothing when every effect applied.
     */
    private fun reportFailures(report: ApplyEngine.Report) {
        if (report.failed.isEmpty()) return
        Log.error("${report.failures} effect(s) could not be applied:")
        report.failed.forEach { Log.error("  - ${describe(it)}") }
    }

    /** Name the effect by what it touches. */
    private fun describe(effect: Effect): String = when (effect) {
        is Effect.GameOption -> "game_option ${effect.key}"
        is Effect.ResourcePack -> "resourcepack ${effect.pack}"
        is Effect.ModConfig -> "mod_config ${effect.file} (${effect.path})"
        is Effect.ReplaceFile -> "replace_file ${effect.target}"
        is Effect.RestoreFile -> "restore of ${effect.target}"
    }

    /**
     * Loads and scaffolds the definition on first use, like any other definition() caller.
     */
    fun theme(): Theme = definition().theme
}
