/*
 * Tests the code that turns setup answers into changes on disk. Text writers get an input string
 * and must return an exact output string. File writers run against a fresh temporary folder.
 * EffectPlan is checked on a small two-question fixture for which effects to apply, which to undo
 * and which to reset. ApplyEngine is checked on a mix of good and bad effects.
 */
package net.sybera.apply

import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import java.nio.file.Files
import java.nio.file.Path
import net.sybera.config.Choice
import net.sybera.config.ConditionalEffects
import net.sybera.config.Effect
import net.sybera.config.Question
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Nested
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir

class ApplyRulesTest {
    /**
     * JUnit gives each test a fresh empty folder; the nested inner classes reach it through the
     * outer instance.
     */
    @TempDir
    lateinit var dir: Path

    @Nested
    inner class Options {
        @Test
        fun `replaces every line of the key in place`() {
            // Both lines with the key change, including "key:older"; duplicate lines are
            // rewritten, not merged, and every other line keeps its place.
            assertEquals("a:1\nkey:new\nb:2\nkey:new\n", OptionsWriter.setOption("a:1\nkey:old\nb:2\nkey:older\n", "key", "new"))
        }

        @Test
        fun `appends a missing key before the final newline, or at the end without one`() {
            // With a trailing newline the new line goes after it and gets its own newline; without
            // one, a newline is put first and the text stays unterminated.
            assertEquals("a:1\nkey:v\n", OptionsWriter.setOption("a:1\n", "key", "v"))
            assertEquals("a:1\nkey:v", OptionsWriter.setOption("a:1", "key", "v"))
        }

        @Test
        fun `keeps CRLF line endings`() {
            // The added line reuses the CRLF ending of the text it joins.
            assertEquals("a:1\r\nkey:v\r\n", OptionsWriter.setOption("a:1\r\n", "key", "v"))
        }

        @Test
        fun `refuses a key with a colon and a value with a line break`() {
            // A value holding "\nx:y" would write a second option line, x:y, so the setter rejects
            // it; a key with a colon is rejected too.
            assertThrows<IllegalArgumentException> { OptionsWriter.setOption("", "a:b", "v") }
            assertThrows<IllegalArgumentException> { OptionsWriter.setOption("", "a", "v\nx:y") }
        }
    }

    @Nested
    inner class Packs {
        @Test
        fun `adds a pack once and removes it again`() {
            // The pack is appended to the end of the array, written without spaces.
            val added = ResourcePackWriter.setPack("resourcePacks:[\"vanilla\"]\n", "file/A", enabled = true)
            assertEquals("resourcePacks:[\"vanilla\",\"file/A\"]\n", added)
            // Enabling a pack that is already listed leaves the text unchanged.
            assertEquals(added, ResourcePackWriter.setPack(added, "file/A", enabled = true))
            assertEquals("resourcePacks:[\"vanilla\"]\n", ResourcePackWriter.setPack(added, "file/A", enabled = false))
        }

        @Test
        fun `keeps the incompatible list in step`() {
            // Starting from empty text, both lines are created, each holding the pack.
            val marked = ResourcePackWriter.setPack("", "file/A", enabled = true, incompatible = true)
            assertEquals("resourcePacks:[\"file/A\"]\nincompatibleResourcePacks:[\"file/A\"]\n", marked)
            // Enabling again without the flag takes the pack off the incompatible list but keeps
            // that line as an empty array.
            assertEquals("resourcePacks:[\"file/A\"]\nincompatibleResourcePacks:[]\n", ResourcePackWriter.setPack(marked, "file/A", enabled = true))
        }

        @Test
        fun `rebuilds a malformed array`() {
            // An array that cannot be parsed is replaced by one holding only the new pack, so its
            // old entries are lost.
            assertEquals("resourcePacks:[\"file/A\"]\n", ResourcePackWriter.setPack("resourcePacks:[oops\n", "file/A", enabled = true))
        }
    }

    @Nested
    inner class ModConfig {
        /**
         * Parses the written file, so the comparison ignores formatting.
         */
        private fun read(name: String) = JsonParser.parseString(Files.readString(dir.resolve(name))).asJsonObject

        @Test
        fun `makes the dotted path and keeps foreign keys`() {
            Files.writeString(dir.resolve("mod.json"), """{"other": true, "a": {"x": 1}}""")
            // "a" already exists, so only "b" and "c" are created under it; "other" and "a.x"
            // survive.
            ModConfigWriter.apply(dir, "mod.json", "a.b.c", JsonPrimitive(2))
            assertEquals(JsonParser.parseString("""{"other": true, "a": {"x": 1, "b": {"c": 2}}}"""), read("mod.json"))
        }

        @Test
        fun `refuses a path through a non-object and a file outside the config folder`() {
            Files.writeString(dir.resolve("mod.json"), """{"a": 5}""")
            // "a" holds a number, so the path cannot descend through it; the call throws and the
            // file keeps its content.
            assertThrows<IllegalStateException> { ModConfigWriter.apply(dir, "mod.json", "a.b", JsonPrimitive(1)) }
            assertEquals(JsonParser.parseString("""{"a": 5}"""), read("mod.json"))
            // A relative name that resolves outside the config folder is rejected before anything
            // is written.
            assertThrows<IllegalArgumentException> { ModConfigWriter.apply(dir, "../out.json", "a", JsonPrimitive(1)) }
        }

        @Test
        fun `restarts an unreadable file from an empty object`() {
            Files.writeString(dir.resolve("mod.json"), "not json {")
            // Unparseable content is dropped and the file is rebuilt from an empty object; this is
            // not treated as an error.
            ModConfigWriter.apply(dir, "mod.json", "a", JsonPrimitive(1))
            assertEquals(JsonParser.parseString("""{"a": 1}"""), read("mod.json"))
        }
    }

    @Nested
    inner class ReplaceFile {
        @Test
        fun `backs the original up once and restores it`() {
            val setup = Files.createDirectories(dir.resolve("setup"))
            Files.writeString(setup.resolve("one.txt"), "one")
            Files.writeString(setup.resolve("two.txt"), "two")
            Files.writeString(dir.resolve("target.txt"), "original")
            // The first replace saves the target's content to target.txt.sybera.bak. The second
            // replace does not overwrite that backup, so the backup still holds the content from
            // before setup.
            FileReplaceWriter.apply(setup, dir, "one.txt", "target.txt")
            FileReplaceWriter.apply(setup, dir, "two.txt", "target.txt")
            assertEquals("two", Files.readString(dir.resolve("target.txt")))
            assertEquals("original", Files.readString(dir.resolve("target.txt.sybera.bak")))
            // Restore puts the backup back over the target and deletes the backup file.
            FileReplaceWriter.restore(dir, "target.txt")
            assertEquals("original", Files.readString(dir.resolve("target.txt")))
            assertFalse(Files.exists(dir.resolve("target.txt.sybera.bak")))
        }

        @Test
        fun `refuses a path that escapes`() {
            Files.writeString(dir.resolve("one.txt"), "one")
            // The arguments are the source root, the game root, the source and the target; both
            // relative names are checked against their own roots.
            assertThrows<IllegalArgumentException> { FileReplaceWriter.apply(dir, dir.resolve("game"), "one.txt", "../escaped.txt") }
            assertThrows<IllegalArgumentException> { FileReplaceWriter.apply(dir, dir, "../one.txt", "target.txt") }
        }
    }

    @Nested
    inner class Plan {
        private val packA = Effect.ResourcePack("file/A", enabled = true)
        private val replace = Effect.ReplaceFile("s.txt", "t.txt")
        private val fov = Effect.GameOption("fov", "1")
        private val night = Effect.GameOption("gamma", "1")
        /**
         * Choice "a" carries three effects. Choice "b" also replaces t.txt, and it adds night only
         * when the "mood" answer is "dark".
         */
        private val questions = listOf(
            Question("q", 1, "Q", listOf(
                Choice("a", "A", "", null, listOf(packA, replace, fov)),
                Choice("b", "B", "", null, listOf(Effect.ReplaceFile("other.txt", "t.txt")),
                    conditionalEffects = listOf(ConditionalEffects(mapOf("mood" to "dark"), listOf(night)))),
            )),
            Question("mood", 2, "M", listOf(Choice("dark", "D", "", null, emptyList()), Choice("light", "L", "", null, emptyList()))),
        )

        @Test
        fun `undoes the previous answers unless the new ones rewrite the same place`() {
            // Moving from {q:a} to {q:b, mood:light} disables pack A. It does not restore t.txt,
            // because b writes the same target, and the list has no entry for fov. Undo entries
            // come before b's own effects, and night is absent because mood is "light".
            assertEquals(
                listOf(Effect.ResourcePack("file/A", false), Effect.ReplaceFile("other.txt", "t.txt")),
                EffectPlan.build(questions, mapOf("q" to "a"), mapOf("q" to "b", "mood" to "light")),
            )
        }

        @Test
        fun `adds conditional effects only when their answers match`() {
            // With mood "dark" the condition matches, so night follows b's own effects.
            assertEquals(listOf(Effect.ReplaceFile("other.txt", "t.txt"), night), EffectPlan.effectsFor(questions, mapOf("q" to "b", "mood" to "dark")))
        }

        @Test
        fun `resets every reversible effect any choice can write`() {
            // Every choice is scanned: pack A is disabled and t.txt is restored once, although two
            // choices replace it. Game options, including night from the condition, get no reset
            // entry.
            assertEquals(listOf(Effect.ResourcePack("file/A", false), Effect.RestoreFile("t.txt")), EffectPlan.resetPlan(questions))
        }
    }

    @Test
    fun `one bad effect fails alone and the rest apply`() {
        // One key with a colon and one config path that leaves the folder; each should fail on its
        // own.
        val bad = listOf(Effect.GameOption("bad:key", "1"), Effect.ModConfig("../escape.json", "a", JsonPrimitive(1)))
        val good = listOf(Effect.GameOption("fov", "90"), Effect.ModConfig("mod.json", "a", JsonPrimitive(1)))
        // The three folders are the game root, the mod config folder and the setup folder, all
        // under the temporary folder.
        val report = ApplyEngine(dir, dir.resolve("config"), dir.resolve("config/sybera"))
            .applyAll(listOf(bad[0], good[0], bad[1], good[1]))
        // report.failed holds only the two bad effects, in their input order.
        assertEquals(bad, report.failed)
        // options.txt did not exist, so it is created holding just the one option line.
        assertEquals("fov:90\n", Files.readString(dir.resolve("options.txt")))
        // mod.json lands in the config folder and is pretty-printed with a two-space indent.
        assertEquals("{\n  \"a\": 1\n}", Files.readString(dir.resolve("config/mod.json")))
    }
}
