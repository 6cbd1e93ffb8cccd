package net.sybera.host

import java.nio.file.Path
import net.sybera.Host
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

/** Job 1: the loader starts the mod from fabric.mod.json, and its commands answer in chat. */
class StartTest {
    @TempDir
    lateinit var dir: Path

    @Test
    fun `the loader starts the mod and sybera answers in chat`() {
        val host = Host(dir).start()
        // The chat line is everything the command prints.
        assertEquals("[chat] Setup Horizon will reopen at the title screen.\n", host.run("/sybera reopen"))
        // An unknown subcommand is reported in chat, not ignored.
        assertEquals("[chat] Unknown or incomplete command: sybera open\n", host.run("/sybera open"))
    }
}
