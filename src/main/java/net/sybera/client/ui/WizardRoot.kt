package net.sybera.client.ui

import java.nio.file.Path
import net.minecraft.class_437
import net.sybera.config.SetupDefinition

/**
 * Composition root: owns the controller and its preview textures, and builds
 * the wizard screen. On finish the textures close and the selections are
 * passed on.
 */
object WizardRoot {
    fun screen(
        definition: SetupDefinition,
        setupDir: Path,
        onFinish: (Map<String, String>) -> Unit,
    ): class_437 {
        // The textures live as long as the wizard and are closed only through the finish callback.
        val textures = PreviewTextures(setupDir)
        val controller = WizardController(
            definition.questions,
            definition.theme,
            { selections ->
                textures.close()
                onFinish(selections)
            },
            { cue ->
                when (cue) {
                    WizardCue.TYPED_CHARACTER -> WizardSounds.type()
                    WizardCue.FINISHED -> WizardSounds.celebration()
                }
            },
        )
        return WizardScreen(controller, textures)
    }
}
