/*
 * Presses Escape on the first question of the wizard setup. The saved state should then mark setup
 * complete with the recommended choices, "still" and "hud off".
 */
package net.sybera.host

import java.nio.file.Path
import net.sybera.Host
import net.sybera.config.SetupConfig
import net.sybera.config.SetupState
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

/** Job 6: Escape answers every open question with its recommended choice and finishes. */
class EscapeTest {
    @TempDir
    lateinit var dir: Path

    @Test
    fun `escape finishes with the recommended choices`() {
        val host = Host(dir).withWizardSetup().start()
        host.question("Pick a look", "1 / 2")
        host.run("esc")
        host.lookUntil("the title screen") { it.startsWith("[screen class_442") }
        // Neither question was clicked, yet both get an answer.
        assertEquals(SetupState(true, mapOf("look" to "still", "hud" to "off")), SetupConfig(host.file("config/sybera")).loadState())
    }
}
