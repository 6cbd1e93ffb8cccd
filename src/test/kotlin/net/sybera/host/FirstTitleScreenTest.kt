/*
 * Starts a host with no config. It expects the bundled template and 64-pixel placeholder images to
 * be scaffolded, and the three-question wizard to open first. A second trip to the title screen
 * should show the plain screen, and no state file should be written.
 */
package net.sybera.host

import java.nio.file.Files
import java.nio.file.Path
import javax.imageio.ImageIO
import net.sybera.Host
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

/** Job 2: a first title screen scaffolds the template and its images and opens the wizard, once. */
class FirstTitleScreenTest {
    @TempDir
    lateinit var dir: Path

    @Test
    fun `the first title screen scaffolds the config and opens the wizard once a session`() {
        // No withWizardSetup here, so the config folder starts empty.
        val host = Host(dir).start()
        val template = javaClass.getResource("/sybera/config.jsonc")!!.readText()
        assertEquals(template, host.read("config/sybera/config.jsonc"))
        for (image in listOf("fast", "fancy", "pack", "vanilla")) {
            assertEquals(64, ImageIO.read(host.file("config/sybera/images/$image.png").toFile()).width)
        }
        // The template's first question, with a counter showing three questions.
        val screen = host.lookUntil("the first question") { it.contains("How should the game look?\n1 / 3") }
        assertTrue(screen.startsWith("[screen WizardScreen 427x240]"), screen)
        assertTrue(screen.contains("[1]\n  <image sybera:preview/images/fast.png"), screen)

        host.run("title")
        // The wizard has already been shown once this session, so look shows only the screen
        // header.
        assertEquals("[screen class_442 427x240]\n", host.run("look"))
        // No answer was given, so no state file exists.
        assertTrue(Files.notExists(host.file("config/sybera/state.json")))
    }
}
