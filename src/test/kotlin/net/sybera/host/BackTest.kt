/*
 * Goes from question one to two and back with the back button. It checks that the first question
 * never shows "< Back" and that on the second question the button is card 3.
 */
package net.sybera.host

import java.nio.file.Path
import net.sybera.Host
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

/** Job 5: the back button, from the second question on, returns to the previous one. */
class BackTest {
    @TempDir
    lateinit var dir: Path

    @Test
    fun `the back button shows the previous question`() {
        val host = Host(dir).withWizardSetup().start()
        assertFalse(host.question("Pick a look", "1 / 2").contains("< Back"))
        host.run("click 1")
        val second = host.question("Show the hud?", "2 / 2")
        // On the second question, card 3 is the back button.
        assertTrue(second.contains("[3]\n  < Back\n"), second)
        host.run("click 3")
        // After going back, the first question again has no back button.
        assertFalse(host.question("Pick a look", "1 / 2").contains("< Back"))
    }
}
