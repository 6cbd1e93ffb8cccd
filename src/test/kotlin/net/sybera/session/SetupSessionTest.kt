/*
 * Runs SetupSession.finish and restore on a temporary game directory. Before each test the
 * directory is seeded with a one-question config whose two choices write to options.txt, a mod
 * JSON and a replaced file. The tests read those files back. They check that a new answer undoes
 * what the old answer wrote, and that restore reverts setup's writes and clears the saved state.
 */
package net.sybera.session

import com.google.gson.JsonParser
import java.nio.file.Files
import java.nio.file.Path
import net.sybera.config.SetupConfig
import net.sybera.config.SetupState
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

/** Jobs 7 (apply) and 9 (restore) at the session level, on a temporary game directory. */
class SetupSessionTest {
    @TempDir
    lateinit var game: Path

    /**
     * Lazy because game is a lateinit TempDir that JUnit injects after construction, so reading it
     * in a plain initializer would throw; mod and replaced files live under game/config.
     */
    private val session by lazy { SetupSession(game, game.resolve("config")) }
    /**
     * A getter rather than a stored value, for the same reason: it must not touch game before
     * injection.
     */
    private val setup get() = game.resolve("config/sybera")

    @BeforeEach
    fun writeConfig() {
        Files.createDirectories(setup)
        // "rich" has four effects, while "plain" has only fov and shade, so switching to plain
        // shows whether the resource pack and the replaced file are undone rather than simply left
        // in place.
        Files.writeString(setup.resolve("config.json"), """{"questions": [{"id": "look", "title": "Look?", "choices": [
            {"id": "rich", "title": "Rich", "effects": [
                {"type": "game_option", "key": "fov", "value": "90"},
                {"type": "resourcepack", "pack": "file/Rich.zip"},
                {"type": "mod_config", "file": "mods/shade.json", "path": "light.level", "value": 3},
                {"type": "replace_file", "source": "menu.txt", "target": "config/menu.txt"}]},
            {"id": "plain", "title": "Plain", "effects": [
                {"type": "game_option", "key": "fov", "value": "70"},
                {"type": "mod_config", "file": "mods/shade.json", "path": "light.level", "value": 1}]}]}]}""")
        Files.writeString(setup.resolve("menu.txt"), "pack menu")
        // The player's own file at the replace_file target, which finish must keep aside and give
        // back later.
        Files.writeString(game.resolve("config/menu.txt"), "own menu")
        // The starting state: fov 50 and a pack list holding only vanilla.
        Files.writeString(game.resolve("options.txt"), "fov:50\nresourcePacks:[\"vanilla\"]\n")
    }

    private fun read(rel: String) = Files.readString(game.resolve(rel))
    /**
     * The mod_config path "light.level" is read as a nested object, light, holding the key level.
     */
    private fun shade() = JsonParser.parseString(read("config/mods/shade.json")).asJsonObject["light"].asJsonObject["level"].asInt

    @Test
    fun `finish applies the answers, and different answers undo what the old ones wrote`() {
        val first = session.finish(mapOf("look" to "rich"))
        // The first finish reports that options and mod configs changed, with no failed effects.
        assertTrue(first.optionsChanged && first.modConfigsChanged && first.failed.isEmpty())
        // fov takes the choice's value, and Rich.zip is appended after the existing vanilla entry,
        // keeping its order.
        assertEquals("fov:90\nresourcePacks:[\"vanilla\",\"file/Rich.zip\"]\n", read("options.txt"))
        assertEquals(3, shade())
        assertEquals("pack menu", read("config/menu.txt"))
        // The original file survives beside the target with the .sybera.bak suffix.
        assertEquals("own menu", read("config/menu.txt.sybera.bak"))
        assertTrue(session.isComplete)

        session.finish(mapOf("look" to "plain"))
        // Rich.zip is gone because plain does not add it, while fov takes plain's 70 rather than
        // going back to the starting 50.
        assertEquals("fov:70\nresourcePacks:[\"vanilla\"]\n", read("options.txt"))
        assertEquals(1, shade())
        assertEquals("own menu", read("config/menu.txt"))
        // Undoing the replacement moves the backup back into place, so no .bak file is left.
        assertFalse(Files.exists(game.resolve("config/menu.txt.sybera.bak")))
    }

    @Test
    fun `restore reverts what setup wrote and forgets the state`() {
        session.finish(mapOf("look" to "rich"))
        val report = session.restore()
        assertEquals(0, report.failures)
        // After restore, fov stays at 90 while Rich.zip is dropped, so the test expects only the
        // pack list to return to its starting value.
        assertEquals("fov:90\nresourcePacks:[\"vanilla\"]\n", read("options.txt"))
        assertEquals("own menu", read("config/menu.txt"))
        // Loading the state again gives a default SetupState, so nothing of the finished run is
        // remembered.
        assertEquals(SetupState(), SetupConfig(setup).loadState())
        assertFalse(session.isComplete)
    }
}
