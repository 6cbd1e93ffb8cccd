/*
 * Drives the wizard screen through Host on a temporary directory and reads the transcript it
 * records. It checks four things in turn. The question types out with one sound for each letter,
 * and the three choice cards render. The GIF card keeps uploading frames while time passes. Hover
 * sounds chain correctly between cards. After a resize the screen keeps its heading and still
 * answers clicks.
 */
package net.sybera.host

import java.nio.file.Path
import net.sybera.Host
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

/** Job 3: the wizard screen as a player sees it. */
class WizardScreenTest {
    @TempDir
    lateinit var dir: Path

    /**
     * Captures the upload count of the 8x8 GIF preview from a screen dump; the test treats a
     * larger count later on as the preview having advanced.
     */
    private val gifUploads = Regex("spin\\.gif\\S* 8x8 uploads (\\d+)>")

    @Test
    fun `the question types out and its cards show, animate, sound and survive a resize`() {
        val host = Host(dir).withWizardSetup().start()
        val screen = host.question("Pick a look", "1 / 2")
        // One typing sound for each non-space character, each one of type_01 to type_05: "Pick a
        // look" has 11 characters, 2 of them spaces, so 9 sounds are expected.
        assertEquals("Pick a look".count { it != ' ' }, Regex("\\[sound] sybera:ui\\.type_0[1-5]\n").findAll(host.transcript).count())
        assertTrue(Regex("\\[1]\n  <image sybera:preview/images/spin\\.gif\\S* 8x8 uploads \\d+>\n  Moving\n  An animated one\n").containsMatchIn(screen), screen)
        assertTrue(Regex("\\[2]\n  <image sybera:preview/images/still\\.png\\S* 64x64 uploads 1>\n  Still\n").containsMatchIn(screen), screen)
        // The third card shows a nine-patch frame instead of an image, and its alpha is matched
        // loosely because it can vary.
        assertTrue(Regex("\\[3]\n  <nine-patch sybera:preview/images/frame\\.png\\S* at 0,0 190x171 corners 4x4 stretch alpha \\S+>\n  Loud\n").containsMatchIn(screen), screen)

        val before = gifUploads.find(host.run("look"))!!.groupValues[1].toInt()
        host.run("wait 300")
        assertTrue(gifUploads.find(host.run("look"))!!.groupValues[1].toInt() > before, "the GIF preview advances while on screen")

        assertEquals("[sound] sybera:ui.transition_up\n", host.run("hover 1"))
        // Moving from card 1 to card 3 first plays the leave sound for card 1, then the sound
        // preview that card 3 carries.
        assertEquals("[sound] sybera:ui.transition_down\n[sound] sybera:ui.celebration\n", host.run("hover 3"))
        // Card 3 was a sound preview, so leaving it adds no transition_down, only card 2's enter
        // sound.
        assertEquals("[sound] sybera:ui.transition_up\n", host.run("hover 2"), "no unhover sound after a sound preview")

        host.run("resize 300 200")
        val resized = host.run("look")
        // After the resize the dump header carries the new size, and the title and the "1 / 2"
        // progress still lead the screen.
        assertTrue(resized.startsWith("[screen WizardScreen 300x200]\nPick a look\n1 / 2\n"), resized)
        assertEquals("[sound] sybera:ui.button\n", host.run("click 2"))
    }
}
