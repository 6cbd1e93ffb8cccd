package net.sybera.client.ui

import io.wispforest.owo.braid.core.BraidScreen
import net.minecraft.class_11908

internal class WizardScreen(
    private val controller: WizardController,
    textures: PreviewTextures,
) : BraidScreen(WizardView(controller, textures)) {
    /**
     * Returning false stops the screen from closing itself on Escape; dismissal goes through the
     * controller's animation.
     */
    override fun method_25422(): Boolean = false

    override fun method_25404(input: class_11908): Boolean {
        // Key code 256 is Escape in GLFW; it fills the defaults and starts the dismissal instead
        // of closing the screen.
        if (input.comp_4795() == 256) {
            controller.requestDismiss()
            return true
        }
        // Other keys fall through to the default handling.
        return super.method_25404(input)
    }
}
