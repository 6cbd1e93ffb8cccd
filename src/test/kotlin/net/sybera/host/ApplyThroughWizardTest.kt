/*
 * Plays the wizard twice with different cards. It checks what the first pass writes to
 * options.txt, config/hud.json and the saved state. It then checks that the second pass puts
 * options.txt back and flips the HUD value.
 */
package net.sybera.host

import java.nio.file.Path
import net.sybera.Host
import net.sybera.config.SetupConfig
import net.sybera.config.SetupState
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

/** Jobs 7 and 8: finishing applies the answers to the game; answering again differently undoes them. */
class ApplyThroughWizardTest {
    @TempDir
    lateinit var dir: Path

    /**
     * Slices the transcript from its length at entry, so each pass returns only its own output.
     */
    private fun answer(host: Host, look: Int, hud: Int): String {
        val from = host.transcript.length
        host.question("Pick a look", "1 / 2")
        host.run("click $look")
        host.question("Show the hud?", "2 / 2")
        host.run("click $hud")
        host.lookUntil("the title screen") { it.startsWith("[screen class_442") }
        return host.transcript.substring(from)
    }

    @Test
    fun `the answers reach the game and different ones undo them`() {
        val host = Host(dir).withWizardSetup()
        // Written before start so the host reads these options when it starts.
        host.write("options.txt", "graphicsMode:1\nresourcePacks:[\"vanilla\"]\n")
        host.start()
        val first = answer(host, look = 1, hud = 1)
        assertTrue(first.contains("[resources] reloaded with packs: vanilla, file/Moving.zip\n"), first)
        // The first look choice sets graphicsMode to 0 and appends the pack; the second pass
        // restores graphicsMode 1.
        assertEquals("graphicsMode:0\nresourcePacks:[\"vanilla\",\"file/Moving.zip\"]\n", host.read("options.txt"))
        assertEquals("{\n  \"show\": {\n    \"all\": true\n  }\n}", host.read("config/hud.json"))
        assertEquals(SetupState(true, mapOf("look" to "moving", "hud" to "on")), SetupConfig(host.file("config/sybera")).loadState())

        // reopen only marks the wizard; going to the title screen is what shows it again.
        host.run("/sybera reopen")
        host.run("title")
        // Card 2 on both questions, so the pack is disabled and "all" becomes false.
        val second = answer(host, look = 2, hud = 2)
        assertTrue(second.contains("[resources] reloaded with packs: vanilla\n"), second)
        assertEquals("graphicsMode:1\nresourcePacks:[\"vanilla\"]\n", host.read("options.txt"))
        assertEquals("{\n  \"show\": {\n    \"all\": false\n  }\n}", host.read("config/hud.json"))
    }
}
