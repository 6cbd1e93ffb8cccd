package net.sybera.config

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.nio.file.Path
import java.util.Locale
import net.sybera.util.Colors
import net.sybera.util.FileIo
import net.sybera.util.Json
import net.sybera.util.Log

/**
 * Reads the setup file and turns it into questions.
 *
 * The file on disk holds everything the look needs, under a `theme` block, and the questions
 * themselves, under a `questions` block. A question this loader cannot read is skipped, and a theme
 * it cannot read falls back to the default, each with a warning in the log.
 */
internal object QuestionLoader {

    /**
     * Reads the setup file, or returns null if there is none, or if it is not a JSON object.
     */
    fun readRoot(rootDir: Path): JsonObject? {
        // No setup file is not an error and logs nothing.
        val file = ConfigFiles.find(rootDir) ?: return null

        val root = runCatching { Json.compact.fromJson(FileIo.readTextOrEmpty(file), JsonObject::class.java) }
            .onFailure { Log.warn("${file.fileName} is not valid JSON: ${it.message}") }
            .getOrNull()

        // Reached both when parsing failed and when Gson returned null for empty text, so a parse
        // failure logs two warnings.
        if (root == null) Log.warn("${file.fileName} is empty or not a JSON object")
        return root
    }

    /** Load the whole definition: the look and the questions. */
    fun load(rootDir: Path): SetupDefinition {
        val root = readRoot(rootDir) ?: return SetupDefinition.EMPTY
        return SetupDefinition(parse(root), parseTheme(root))
    }

    /** The pack's look, laid over the default one. */
    fun parseTheme(root: JsonObject): Theme {
        val block = member(root, "theme") ?: return Theme.DEFAULT
        if (!block.isJsonObject) {
            Log.warn("'theme' is not a JSON object, using the default look")
            return Theme.DEFAULT
        }
        // Any exception from reading the override (a wrong-typed colour, brightness or flag) drops
        // the whole theme back to the default, not just the bad field.
        return runCatching { Theme.DEFAULT.merge(parseThemeOverride(block.asJsonObject)) }
            .onFailure { Log.warn("the theme could not be read (${it.message}), using the default look") }
            .getOrDefault(Theme.DEFAULT)
    }

    fun parse(root: JsonObject): List<Question> {
        // Any absent, null or non-array value yields no questions; a warning is logged only when
        // the key is present, since a null member reads as absent here.
        val array = member(root, "questions")?.takeIf { it.isJsonArray }?.asJsonArray
        if (array == null) {
            if (root.has("questions")) Log.warn("'questions' is not a JSON array, so the wizard has nothing to ask")
            return emptyList()
        }

        // A non-object element makes asJsonObject throw inside runCatching, so it is skipped with
        // a warning like any other malformed question.
        val parsed = array.mapNotNull { element ->
            runCatching { parseQuestion(element.asJsonObject) }
                .onFailure { Log.warn("skipping malformed question ${questionIdOf(element)}: ${it.message}") }
                .getOrNull()
        }
        val byId = LinkedHashMap<String, Question>()
        for (question in parsed) {
            // putIfAbsent keeps the first question with an id; a later duplicate is dropped before
            // sorting, so it never displaces the earlier one.
            if (byId.putIfAbsent(question.id, question) != null) {
                Log.warn("duplicate question id '${question.id}', keeping the first")
            }
        }
        // sortedBy is stable, so questions with equal order keep file order, and those without an
        // order (Int.MAX_VALUE) come last in file order.
        return byId.values.sortedBy { it.order }
    }

    /**
     * Used only for the warning text; an element that is not an object, or an id that is not a
     * string, reads as "(no id)" rather than throwing again.
     */
    private fun questionIdOf(element: JsonElement): String =
        runCatching { member(element.asJsonObject, "id")?.asString }.getOrNull()?.let { "'$it'" } ?: "(no id)"

    private fun parseQuestion(o: JsonObject): Question {
        // A present but non-string id throws from asString and, like a missing id, skips the whole
        // question.
        val id = member(o, "id")?.asString ?: error("missing id")
        val choices = member(o, "choices")?.asJsonArray?.map { parseChoice(it.asJsonObject) }
            ?: error("missing choices")
        // A question with an empty choices array is rejected, since the wizard would have nothing
        // to offer.
        require(choices.isNotEmpty()) { "question '$id' has no choices" }
        // Choice ids must be unique within one question; a repeat rejects the whole question, not
        // just the later choice.
        require(choices.map { it.id }.toSet().size == choices.size) { "question '$id' has duplicate choice ids" }
        return Question(
            id = id,
            order = member(o, "order")?.asInt ?: Int.MAX_VALUE,
            title = member(o, "title")?.asString ?: error("question '$id' has no title"),
            choices = choices,
            compact = member(o, "compact")?.asBoolean ?: false,
        )
    }

    private fun parseChoice(o: JsonObject): Choice {
        return Choice(
            id = member(o, "id")?.asString ?: error("choice is missing an id"),
            title = member(o, "title")?.asString ?: error("choice is missing a title"),
            description = member(o, "description")?.asString.orEmpty(),
            preview = member(o, "preview")?.asJsonObject?.let { p ->
                Preview(
                    type = member(p, "type")?.asString ?: Preview.IMAGE,
                    file = member(p, "file")?.asString ?: error("preview has no file"),
                )
            },
            effects = parseEffects(member(o, "effects")?.asJsonArray),
            conditionalEffects = member(o, "conditionalEffects")?.asJsonArray?.map {
                // Each conditional entry must be an object; one bad entry rejects the choice and
                // so the whole question.
                parseConditional(it.asJsonObject)
            }.orEmpty(),
            recommended = member(o, "recommended")?.asBoolean ?: false,
            theme = member(o, "theme")?.takeIf { it.isJsonObject }?.let { parseThemeOverride(it.asJsonObject) },
            soundPreview = member(o, "soundPreview")?.takeIf { it.isJsonObject }?.asJsonObject
                ?.let(::parseSoundPreview)?.takeUnless { it.isEmpty },
        )
    }

    /** Reads `{ "sounds": [...], "namespaces": [...] }`; either array may be absent. */
    private fun parseSoundPreview(o: JsonObject): SoundPreview = SoundPreview(
        sounds = stringList(o, "sounds"),
        namespaces = stringList(o, "namespaces"),
    )

    /** The primitive elements, read as text; anything else is skipped. */
    private fun stringList(obj: JsonObject, name: String): List<String> =
        member(obj, name)?.asJsonArray
            ?.mapNotNull { element -> element.takeIf { it.isJsonPrimitive }?.asString }
            .orEmpty()

    /** Reads only the parts the pack wrote; anything left out is null. */
    private fun parseThemeOverride(o: JsonObject): ThemeOverride = ThemeOverride(
        background = member(o, "background")?.takeIf { it.isJsonObject }?.asJsonObject?.let { bg ->
            BackgroundOverride(
                color = color(bg, "color"),
                image = image(bg, "image"),
                imageCleared = isCleared(bg, "image"),
            )
        },
        card = member(o, "card")?.takeIf { it.isJsonObject }?.asJsonObject?.let { card ->
            CardOverride(
                fill = color(card, "fill"),
                outline = color(card, "outline"),
                outlineHover = color(card, "outlineHover"),
                title = color(card, "title"),
                description = color(card, "description"),
                image = image(card, "image"),
                imageCleared = isCleared(card, "image"),
            )
        },
    )

    /** Colours are read as text (`#RRGGBB` or `#AARRGGBB`); one that does not parse is reported and read as null. */
    private fun color(obj: JsonObject, name: String): Int? {
        // Like the other readers, a non-string colour throws here; through parseTheme that resets
        // the whole theme to the default.
        val text = member(obj, name)?.asString ?: return null
        val argb = Colors.parse(text)
        if (argb == null) Log.warn("'$name' is not a colour: $text (expected #RRGGBB or #AARRGGBB)")
        return argb
    }

    /**
     * A missing or non-object image reads as null with no warning; only an object without a file
     * is reported.
     */
    private fun image(obj: JsonObject, name: String): ThemeImage? {
        val img = member(obj, name)?.takeIf { it.isJsonObject }?.asJsonObject ?: return null
        val file = member(img, "file")?.asString
        if (file == null) {
            Log.warn("'$name' has no 'file', so no image is drawn")
            return null
        }
        return ThemeImage(
            file = file,
            brightness = member(img, "brightness")?.asDouble ?: 1.0,
            saturation = member(img, "saturation")?.asDouble ?: 1.0,
            // Without a tint, opaque white is used.
            tint = color(img, "tint") ?: Colors.WHITE,
            fit = fit(img),
            ninePatch = ninePatch(img),
        )
    }

    /** An unknown value is reported and stretches the image. */
    private fun fit(obj: JsonObject): ImageFit {
        // Matching ignores case with Locale.ROOT, so "Tile" and "TILE" both tile regardless of the
        // system locale.
        val text = text(obj, "fit") ?: return ImageFit.STRETCH
        return when (text.lowercase(Locale.ROOT)) {
            "stretch" -> ImageFit.STRETCH
            "tile" -> ImageFit.TILE
            else -> {
                Log.warn("'fit' is not 'stretch' or 'tile': $text, stretching instead")
                ImageFit.STRETCH
            }
        }
    }

    /**
     * The corner size of a 9-patch image: `corner` for both sides, or `cornerWidth` and
     * `cornerHeight` apart. If either side is missing, a warning is logged and null returned.
     */
    private fun ninePatch(obj: JsonObject): NinePatch? {
        val patch = member(obj, "ninePatch")?.takeIf { it.isJsonObject }?.asJsonObject ?: return null
        val all = whole(patch, "corner")
        // A side given on its own wins over corner; for example corner 4 with cornerWidth 6 gives
        // a 6 by 4 patch.
        val width = whole(patch, "cornerWidth") ?: all
        val height = whole(patch, "cornerHeight") ?: all
        // With no corner, both sides must be given; either one alone is rejected.
        if (width == null || height == null) {
            Log.warn("'ninePatch' needs 'corner', or both 'cornerWidth' and 'cornerHeight'")
            return null
        }
        return NinePatch(width, height, flag(patch, "repeat") ?: false)
    }

    /**
     * These readers warn and return null on a wrong type, unlike the asX calls in parseQuestion,
     * which throw and skip the question.
     */
    private fun whole(obj: JsonObject, name: String): Int? = read(obj, name) { it.asInt }

    private fun flag(obj: JsonObject, name: String): Boolean? = read(obj, name) { it.asBoolean }

    private fun text(obj: JsonObject, name: String): String? = read(obj, name) { it.asString }

    /**
     * Reads one value, warning when it is not the type the key takes. An absent key is null
     * without a warning.
     */
    private fun <T> read(obj: JsonObject, name: String, get: (JsonElement) -> T): T? {
        val value = member(obj, name) ?: return null
        // Gson's asInt and similar throw on a wrong type, which here becomes a warning and null
        // instead of failing the whole theme.
        return runCatching { get(value) }
            .onFailure { Log.warn("'$name' is not a value this key accepts: $value") }
            .getOrNull()
    }

    /**
     * True only when the key is present and set to null.
     */
    private fun isCleared(obj: JsonObject, name: String): Boolean =
        obj.has(name) && obj.get(name).isJsonNull

    private fun parseConditional(o: JsonObject): ConditionalEffects {
        val requires = member(o, "requires")?.asJsonObject
        // Every requires value must read as a string; a nested object or array throws and rejects
        // the question.
        val conditions = requires?.entrySet()?.associate { it.key to it.value.asString }.orEmpty()
        return ConditionalEffects(requires = conditions, effects = parseEffects(member(o, "effects")?.asJsonArray))
    }

    private fun parseEffects(arr: JsonArray?): List<Effect> = arr?.map { parseEffect(it.asJsonObject) }.orEmpty()

    private fun parseEffect(o: JsonObject): Effect {
        fun required(key: String) = member(o, key)?.asString ?: error("effect is missing '$key'")
        // A missing type reaches the else branch and reports "null" as the unknown type.
        return when (val type = member(o, "type")?.asString) {
            "resourcepack" -> Effect.ResourcePack(
                pack = required("pack"),
                enabled = member(o, "enabled")?.asBoolean ?: true,
                incompatible = member(o, "incompatible")?.asBoolean ?: false,
            )
            "game_option" -> Effect.GameOption(required("key"), required("value"))
            "replace_file" -> Effect.ReplaceFile(required("source"), required("target"))
            "mod_config" -> Effect.ModConfig(
                file = required("file"),
                path = required("path"),
                value = member(o, "value") ?: error("mod_config has no value"),
            )
            else -> throw IllegalArgumentException("Unknown effect type: $type")
        }
    }

    /**
     * A field written as `null` reads as absent; plain `get(name)` would hand back the JsonNull
     * instead.
     */
    private fun member(obj: JsonObject, name: String): JsonElement? =
        obj.get(name)?.takeIf { !it.isJsonNull }
}
