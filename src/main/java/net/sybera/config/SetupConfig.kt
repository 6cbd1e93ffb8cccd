package net.sybera.config

import com.google.gson.JsonObject

import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardCopyOption

import net.sybera.util.FileIo
import net.sybera.util.Json
import net.sybera.util.Log

class SetupConfig(private val rootDir: Path) {
    private val stateFile: Path get() = rootDir.resolve("state.json")

    fun loadState(): SetupState {
        // A missing, unreadable or unparseable state file all fall back to a default state.
        if (!Files.exists(stateFile)) return SetupState()
        return (runCatching { Json.pretty.fromJson(FileIo.readTextOrEmpty(stateFile), SetupState::class.java) }
            .getOrNull() ?: return SetupState())
            .let { if (it.selections == null) it.copy(selections = emptyMap()) else it }
    }

    fun saveState(state: SetupState) {
        // The directory is created first because the atomic write needs its parent to exist.
        Files.createDirectories(rootDir)
        FileIo.writeAtomically(stateFile, Json.pretty.toJson(state))
    }

    /** Writes the bundled config template if no config file exists; returns true when it
     * created one. */
    fun scaffoldIfMissing(): Boolean {
        // Migration must run before quarantine, because a legacy file that parses is moved aside
        // as `.legacy` instead of being re-scaffolded.
        migrateLegacyConfigIfPresent()
        quarantineUnreadableConfig()
        // An existing config, including one that is only missing its questions array, is never
        // overwritten.
        if (ConfigFiles.find(rootDir) != null) return false
        val template = javaClass.getResourceAsStream("/sybera/config.jsonc")?.use { it.readBytes().decodeToString() }
            ?: run {
                Log.error("bundled config.jsonc missing from jar — wizard will have no questions")
                return false
            }
        Files.createDirectories(rootDir)
        FileIo.writeAtomically(rootDir.resolve(ConfigFiles.DEFAULT), template)
        return true
    }

    /** Moves an unparseable config aside as `.broken` so a fresh one gets scaffolded, and warns
     * when a readable config has no questions array. */
    private fun quarantineUnreadableConfig() {
        val file = ConfigFiles.find(rootDir) ?: return
        val json = parseConfig(file)
        if (json == null) {
            val preserved = file.resolveSibling(file.fileName.toString() + ".broken")
            // REPLACE_EXISTING means a later failure overwrites any earlier `.broken` copy.
            runCatching { Files.move(file, preserved, StandardCopyOption.REPLACE_EXISTING) }
                .onSuccess {
                    Log.warn("${file.fileName} was unreadable, moved it to $preserved and re-scaffolding")
                }
                .onFailure {
                    Log.error("${file.fileName} is unreadable and could not be moved aside: ${it.message}", it)
                }
            // Returning here leaves the warning about a missing questions array only for configs
            // that parse.
            return
        }
        if (json.get("questions") == null || !json.get("questions").isJsonArray) {
            Log.warn("${file.fileName} has no 'questions' array — the wizard will have nothing to show")
        }
    }

    /** Parses [file] as a JSON object; null when unreadable. */
    private fun parseConfig(file: Path): JsonObject? =
        runCatching { Json.compact.fromJson(FileIo.readTextOrEmpty(file), JsonObject::class.java) }.getOrNull()

    /**
     * A legacy config file carried wizard state (`setupComplete`/`selections`) instead of
     * questions; that state migrates into `state.json` unless it already exists, and the
     * original is moved aside as `.legacy`.
     */
    private fun migrateLegacyConfigIfPresent() {
        val file = ConfigFiles.find(rootDir) ?: return
        val json = parseConfig(file) ?: return
        if (json.has("questions")) return // already a pure question config; nothing to migrate
        if (!json.has("setupComplete") && !json.has("selections")) return

        // An existing state.json takes precedence, so the legacy state is dropped but the file is
        // still moved aside.
        if (!Files.exists(stateFile)) {
            val migrated = runCatching { Json.pretty.fromJson(json, SetupState::class.java) }
                .getOrNull() ?: SetupState()
            saveState(migrated)
        }
        val legacy = file.resolveSibling(file.fileName.toString() + ".legacy")
        runCatching { Files.move(file, legacy, StandardCopyOption.REPLACE_EXISTING) }
            .onSuccess { Log.info("migrated legacy ${file.fileName} to state.json (old file kept as $legacy)") }
            .onFailure { Log.error("could not move the legacy ${file.fileName} aside: ${it.message}", it) }
    }
}
