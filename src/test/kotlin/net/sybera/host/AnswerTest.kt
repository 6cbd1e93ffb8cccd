/*
 * Plays the two-question wizard setup through Host. It clicks card 1, then card 2, and expects the
 * screen that the test's label calls the title screen, plus a celebration sound line in the
 * transcript.
 */
package net.sybera.host

import java.nio.file.Path
import net.sybera.Host
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

/** Job 4: a click answers and moves on; on the last question the wizard finishes. */
class AnswerTest {
    @TempDir
    lateinit var dir: Path

    @Test
    fun `clicking a card moves to the next question and the last one finishes`() {
        val host = Host(dir).withWizardSetup().start()
        // question also waits 500 ms after the text appears, so the click lands on a ready card.
        host.question("Pick a look", "1 / 2")
        host.run("click 1")
        host.question("Show the hud?", "2 / 2")
        host.run("click 2")
        host.lookUntil("the title screen") { it.startsWith("[screen class_442") }
        // The full transcript is the failure message, so a miss shows everything printed.
        assertTrue(host.transcript.contains("[sound] sybera:ui.celebration\n"), host.transcript)
    }
}
