/*
 * Runs a per-frame loop that feeds the current wall-clock time to the wizard controller and
 * preview textures, and tells the controller when the window dimensions change. The loop starts in
 * init after the controller is started, and each callback schedules the next. Disposal sets a flag
 * that ends the loop and closes the textures. The scene is rebuilt whenever the controller's
 * revision notifies.
 */
package net.sybera.client.ui

import io.wispforest.owo.braid.framework.BuildContext
import io.wispforest.owo.braid.framework.proxy.WidgetState
import io.wispforest.owo.braid.framework.widget.StatefulWidget
import io.wispforest.owo.braid.framework.widget.Widget
import io.wispforest.owo.braid.widgets.basic.ListenableBuilder

import net.minecraft.class_310

internal class WizardView(
    val controller: WizardController,
    val textures: PreviewTextures,
) : StatefulWidget() {
    override fun createState(): WidgetState<*> = State()

    private inner class State : WidgetState<WizardView>() {
        private var disposed = false
        // Starting at -1 makes the first check differ from any non-negative window size, so the
        // controller gets one resize notice at startup.
        private var lastWidth = -1
        private var lastHeight = -1

        override fun init() {
            widget().controller.start(System.currentTimeMillis())
            scheduleTick()
        }

        private fun scheduleTick() {
            scheduleAnimationCallback {
                // A callback already scheduled can still fire after dispose; returning here
                // without rescheduling ends the loop.
                if (disposed) return@scheduleAnimationCallback
                val now = System.currentTimeMillis()
                widget().controller.tick(now)
                widget().textures.tick(now)
                checkResize()
                // Scheduling again at the end is what keeps the loop running, one callback per
                // animation frame.
                scheduleTick()
            }
        }

        private fun checkResize() {
            val window = class_310.method_1551().method_22683()
            if (window.method_4486() == lastWidth && window.method_4502() == lastHeight) return
            lastWidth = window.method_4486()
            lastHeight = window.method_4502()
            widget().controller.notifyResize()
        }

        override fun dispose() {
            // The flag is set before closing the textures so a pending callback stops instead of
            // ticking closed textures.
            disposed = true
            widget().textures.close()
        }

        override fun build(context: BuildContext): Widget =
            ListenableBuilder(widget().controller.revision) {
                scene(widget().controller, widget().textures)
            }
    }
}
