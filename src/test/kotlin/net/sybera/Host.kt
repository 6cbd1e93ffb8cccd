package net.sybera

import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files
import java.nio.file.Path
import net.minecraft.client.main.Main
import org.junit.jupiter.api.Assertions.fail

/**
 * Drives the stand-in host in this JVM as a player would, one command at a time, and hands back
 * what each printed. SetupTrigger is one object per process, so each test class that starts a
 * host runs in a JVM of its own (Surefire reuseForks=false).
 */
class Host(val gameDir: Path) {
    /**
     * Every command's output lands in this one buffer, and run() slices it by byte offset, so each
     * command's text can be read apart from the rest.
     */
    private val out = ByteArrayOutputStream()

    /** Everything printed so far. */
    val transcript: String get() = out.toString(Charsets.UTF_8)

    fun start(): Host = apply {
        // Autoflush is on, so the text is in the buffer before run() reads out.size(). Replacing
        // System.out sends everything the host prints here, including output from before the first
        // command.
        System.setOut(PrintStream(out, true, Charsets.UTF_8))
        Main.start(gameDir)
    }

    /** Runs [command] and returns what it printed. */
    fun run(command: String): String {
        // This is a byte offset. The slice holds whole UTF-8 characters as long as the command
        // itself prints whole characters.
        val from = out.size()
        Main.command(command)
        return String(out.toByteArray(), from, out.size() - from, Charsets.UTF_8)
    }

    /** Looks at the screen until [test] holds, running frames in between; fails after [timeoutMs]. */
    fun lookUntil(what: String, timeoutMs: Long = 20_000, test: (String) -> Boolean): String {
        // The test runs before the deadline check, so a screen that already matches passes even
        // with a timeout of 0. Each miss costs one look plus 50 ms of host waiting.
        val deadline = System.currentTimeMillis() + timeoutMs
        while (true) {
            val screen = run("look")
            if (test(screen)) return screen
            // fail throws, so this is the only way out of the loop besides a match.
            if (System.currentTimeMillis() > deadline) fail<Unit>("timed out waiting for $what; the screen:\n$screen")
            run("wait 50")
        }
    }

    /** Waits until the question titled [title] has typed out and its cards can be clicked. */
    fun question(title: String, counter: String): String {
        // The title and the counter must sit on lines of their own, one after the other, e.g.
        // "\nPick a look\n1 / 2\n". The 500 ms after the match lets the typing finish before a
        // click.
        val screen = lookUntil("question '$title'") { it.contains("\n$title\n$counter\n") }
        run("wait 500")
        return screen
    }

    fun file(rel: String): Path = gameDir.resolve(rel)

    fun write(rel: String, text: String) {
        // Parent folders are created, so nested config paths can be written before start().
        Files.createDirectories(file(rel).parent)
        Files.writeString(file(rel), text)
    }

    fun read(rel: String): String = Files.readString(file(rel))

    /** Installs the setup the wizard tests play: two questions, a GIF preview, a framed card, a sound preview. */
    fun withWizardSetup(): Host = apply {
        // The !! fails at once if wizard.jsonc is missing from the test resources.
        write("config/sybera/config.jsonc", javaClass.getResource("/wizard.jsonc")!!.readText())
        // There are two 8x8 frames of different colours at 50 ms each, so the preview changes from
        // frame to frame.
        writeGif(file("config/sybera/images/spin.gif"), listOf(
            GifFrame(0, 0, 8, 8, 0xFFFF0000.toInt(), delayCs = 5),
            GifFrame(0, 0, 8, 8, 0xFF0000FF.toInt(), delayCs = 5),
        ))
        // Only the pack path has to exist, and here it is created as a directory named Moving.zip.
        Files.createDirectories(file("resourcepacks/Moving.zip"))
    }
}
