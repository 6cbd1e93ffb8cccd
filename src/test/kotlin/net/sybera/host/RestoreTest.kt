/*
 * Sets up a game folder as if one setup answer had already been applied: the pack is enabled,
 * config/menu.txt is replaced and its backup is present, and the state is complete. Running
 * "/sybera restore" should undo each change, confirm it in chat and reset the state.
 */
package net.sybera.host

import java.nio.file.Files
import java.nio.file.Path
import net.sybera.Host
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

/** Job 9: /sybera restore reverts a replaced file and an enabled pack, and forgets the state. */
class RestoreTest {
    @TempDir
    lateinit var dir: Path

    @Test
    fun `sybera restore reverts what setup wrote and says so in chat`() {
        val host = Host(dir)
        host.write("config/sybera/config.json", """{"questions": [{"id": "menu", "title": "Menu?", "choices": [
            {"id": "pack", "title": "Pack", "effects": [
                {"type": "resourcepack", "pack": "file/Menu.zip"},
                {"type": "replace_file", "source": "menu.txt", "target": "config/menu.txt"}]}]}]}""")
        host.write("config/sybera/menu.txt", "pack menu")
        // The target already holds the replacement, and the .sybera.bak file holds the user's own
        // copy, as a replace would leave them.
        host.write("config/menu.txt", "pack menu")
        host.write("config/menu.txt.sybera.bak", "own menu")
        host.write("options.txt", "resourcePacks:[\"vanilla\",\"file/Menu.zip\"]\n")
        host.write("config/sybera/state.json", """{"setupComplete": true, "selections": {"menu": "pack"}}""")
        host.start()

        val said = host.run("/sybera restore")
        assertTrue(said.endsWith("[chat] Setup Horizon reverted its changes. Restart the game.\n"), said)
        // The pack is taken off the list and "vanilla" is kept.
        assertEquals("resourcePacks:[\"vanilla\"]\n", host.read("options.txt"))
        // The backup is moved back over the target and then deleted.
        assertEquals("own menu", host.read("config/menu.txt"))
        assertFalse(Files.exists(host.file("config/menu.txt.sybera.bak")))
        // The state is rewritten as incomplete with no selections, not deleted.
        assertEquals("{\n  \"setupComplete\": false,\n  \"selections\": {}\n}", host.read("config/sybera/state.json"))
    }
}
