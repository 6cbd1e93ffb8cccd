/*
 * Tests loading the setup definition from a config folder. It covers question ordering and
 * rejection, how choices and effects are read, theme colours layered over Theme.DEFAULT,
 * scaffolding and moving aside config files, and copying bundled assets or drawing placeholders
 * without overwriting the user's files.
 */
package net.sybera.config

import java.nio.file.Files
import java.nio.file.Path
import javax.imageio.ImageIO
import net.sybera.client.ui.PlaceholderImage
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Nested
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class ConfigTest {
    @TempDir
    lateinit var dir: Path

    /**
     * The bundled template; the scaffolding tests expect it copied byte for byte.
     */
    private val template = javaClass.getResource("/sybera/config.jsonc")!!.readText()

    /**
     * QuestionLoader is given the folder, not a file name.
     */
    private fun load(json: String): SetupDefinition {
        Files.writeString(dir.resolve("config.json"), json)
        return QuestionLoader.load(dir)
    }

    /**
     * A minimal valid question with one choice; extra is spliced in before "choices", so it must
     * end with a comma.
     */
    private fun question(id: String, extra: String = "") =
        """{"id": "$id", "title": "T $id", $extra "choices": [{"id": "c", "title": "C"}]}"""

    @Nested
    inner class Questions {
        @Test
        fun `sorts by order, keeps the first of a duplicate id and skips a malformed question`() {
            // "b" appears twice, with order 2 and then 0. "broken" has no title and no choices,
            // and "untitled" has no title.
            val questions = load(
                """{"questions": [${question("late")}, ${question("b", "\"order\": 2,")}, ${question("a", "\"order\": 1,")},
                   ${question("b", "\"order\": 0,")}, {"id": "broken", "choices": []}, {"id": "untitled", "choices": [{"id": "c", "title": "C"}]}]}"""
            ).questions
            // "late" has no order and sorts last. The second "b" is dropped, even though its order
            // of 0 would put it first.
            assertEquals(listOf("a", "b", "late"), questions.map { it.id })
            // Order 2 shows that the kept "b" is the first one in the file.
            assertEquals(2, questions[1].order)
        }

        @Test
        fun `reads choices, previews, effects and the recommended pick`() {
            val q = load(
                """{"questions": [{"id": "q", "title": "Q", "compact": true, "choices": [
                   {"id": "a", "title": "A", "description": "d", "preview": {"file": "a.gif"},
                    "effects": [{"type": "game_option", "key": "fov", "value": "90"}, {"type": "resourcepack", "pack": "file/P", "incompatible": true}]},
                   {"id": "b", "title": "B", "recommended": true, "soundPreview": {"sounds": ["sybera:ui.button"]},
                    "effects": [{"type": "mod_config", "file": "m.json", "path": "a.b", "value": 1}, {"type": "replace_file", "source": "s", "target": "t"}]}]}]}"""
            ).questions.single()
            assertTrue(q.compact)
            // A preview given only as a file is read as type "image".
            assertEquals(Preview("image", "a.gif"), q.choices[0].preview)
            // "enabled" is not set in the JSON, yet it comes back true; "incompatible" is carried
            // through.
            assertEquals(listOf(Effect.GameOption("fov", "90"), Effect.ResourcePack("file/P", true, true)), q.choices[0].effects)
            assertEquals(Effect.ReplaceFile("s", "t"), q.choices[1].effects[1])
            assertEquals(listOf("sybera:ui.button"), q.choices[1].soundPreview!!.sounds)
            // The choice marked "recommended" is picked, not the first choice.
            assertEquals("b", recommendedChoice(q)!!.id)
        }

        @Test
        fun `an unknown effect type rejects its question`() {
            // isEmpty shows that the whole question was rejected, not just the unknown effect.
            assertTrue(load("""{"questions": [{"id": "q", "title": "Q", "choices": [{"id": "a", "title": "A", "effects": [{"type": "shell"}]}]}]}""").isEmpty)
        }
    }

    @Nested
    inner class Themes {
        @Test
        fun `lays the theme and its images over the default`() {
            val theme = load(
                """{"theme": {"background": {"color": "#112233", "image": {"file": "bg.png", "brightness": 0.5, "tint": "#80FF0000", "fit": "Tile"}},
                   "card": {"outline": "#FF00FF00", "image": {"file": "card.png", "ninePatch": {"corner": 4, "cornerWidth": 6, "repeat": true}}}}}"""
            ).theme
            // A six-digit colour gets full alpha, so #112233 becomes 0xFF112233.
            assertEquals(0xFF112233.toInt(), theme.background.color)
            // "Tile" is read as ImageFit.TILE, and the brightness and tint carry over.
            assertEquals(ThemeImage("bg.png", brightness = 0.5, tint = 0x80FF0000.toInt(), fit = ImageFit.TILE), theme.background.image)
            assertEquals(0xFF00FF00.toInt(), theme.card.outline)
            // Fill is not set, so it stays as in Theme.DEFAULT.
            assertEquals(Theme.DEFAULT.card.fill, theme.card.fill)
            // JSON corner 4 and cornerWidth 6 become NinePatch(6, 4, true).
            assertEquals(NinePatch(6, 4, true), theme.card.image!!.ninePatch)
        }

        @Test
        fun `drops a bad colour or a one-sided nine-patch and keeps the rest`() {
            // "#zz" is not a colour, so fill falls back to the default while title is kept. A
            // nine-patch with only cornerWidth is dropped, but its image stays.
            val theme = load("""{"theme": {"card": {"fill": "#zz", "title": "#FF0000", "image": {"file": "c.png", "ninePatch": {"cornerWidth": 3}}}}}""").theme
            assertEquals(Theme.DEFAULT.card.fill, theme.card.fill)
            assertEquals(0xFFFF0000.toInt(), theme.card.title)
            assertNull(theme.card.image!!.ninePatch)
        }

        @Test
        fun `a choice theme that sets an image to null clears it`() {
            val definition = load(
                """{"theme": {"card": {"image": {"file": "card.png"}}}, "questions": [{"id": "q", "title": "Q", "choices": [
                   {"id": "a", "title": "A", "theme": {"card": {"image": null, "fill": "#010203"}}}]}]}"""
            )
            // The choice's theme is merged over the definition's theme; an explicit null removes
            // the inherited image.
            val merged = definition.theme.merge(definition.questions[0].choices[0].theme)
            assertNull(merged.card.image)
            assertEquals(0xFF010203.toInt(), merged.card.fill)
        }
    }

    @Nested
    inner class SetupFiles {
        /**
         * A getter, so every use builds a fresh SetupConfig and nothing carries over in memory
         * between calls.
         */
        private val store get() = SetupConfig(dir)

        @Test
        fun `scaffolds the bundled template when there is no config`() {
            // Returns true when it wrote something and false once the config exists.
            assertTrue(store.scaffoldIfMissing())
            assertEquals(template, Files.readString(dir.resolve("config.jsonc")))
            assertFalse(store.scaffoldIfMissing())
            // The scaffolded template loads to at least one question.
            assertFalse(QuestionLoader.load(dir).isEmpty)
        }

        @Test
        fun `migrates a legacy state-only config to state json`() {
            // A config.json that holds only state fields, with no questions.
            Files.writeString(dir.resolve("config.json"), """{"setupComplete": true, "selections": {"q": "a"}}""")
            // The state moves into the state file, and the old file is kept as config.json.legacy.
            // The template is then scaffolded as usual.
            assertTrue(store.scaffoldIfMissing())
            assertEquals(SetupState(true, mapOf("q" to "a")), store.loadState())
            assertTrue(Files.exists(dir.resolve("config.json.legacy")))
            assertEquals(template, Files.readString(dir.resolve("config.jsonc")))
        }

        @Test
        fun `moves an unreadable config aside as broken`() {
            // The unparseable file is renamed to .broken with its content intact, and scaffolding
            // still reports true.
            Files.writeString(dir.resolve("config.json5"), "{ questions: [")
            assertTrue(store.scaffoldIfMissing())
            assertEquals("{ questions: [", Files.readString(dir.resolve("config.json5.broken")))
            assertFalse(Files.exists(dir.resolve("config.json5")))
        }
    }

    @Nested
    inner class Assets {
        @Test
        fun `copies a bundled file and never overwrites one on disk`() {
            // "missing.txt" has no bundled copy and is skipped without an error.
            AssetScaffolder.scaffoldFiles(dir, listOf("config.jsonc", "missing.txt"))
            assertEquals(template, Files.readString(dir.resolve("config.jsonc")))
            Files.writeString(dir.resolve("config.jsonc"), "mine")
            // An existing file is left as the user wrote it.
            AssetScaffolder.scaffoldFiles(dir, listOf("config.jsonc"))
            assertEquals("mine", Files.readString(dir.resolve("config.jsonc")))
        }

        @Test
        fun `keeps the user's image in either format and draws a placeholder for a missing one`() {
            Files.createDirectories(dir.resolve("img"))
            // The user's image is a GIF under the name the list gives as .png.
            Files.write(dir.resolve("img/own.gif"), byteArrayOf(1, 2, 3))
            // own.png is not written because own.gif already exists; new.png has no file, so
            // PlaceholderImage draws one.
            AssetScaffolder.scaffoldImages(dir, listOf("img/own.png", "img/new.png"), PlaceholderImage)
            assertArrayEquals(byteArrayOf(1, 2, 3), Files.readAllBytes(dir.resolve("img/own.gif")))
            assertFalse(Files.exists(dir.resolve("img/own.png")))
            val drawn = ImageIO.read(dir.resolve("img/new.png").toFile())
            // The placeholder is 64 pixels wide, and its corner pixel is opaque white.
            assertEquals(64, drawn.width)
            assertEquals(0xFFFFFFFF.toInt(), drawn.getRGB(0, 0))
            assertEquals(0xFF242424.toInt(), drawn.getRGB(10, 10), "index 1 is drawn in shade 36")
        }
    }
}
