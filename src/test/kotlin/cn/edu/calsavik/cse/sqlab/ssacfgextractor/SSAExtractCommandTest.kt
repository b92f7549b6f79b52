/*
 * Runs SSAExtractCommand end to end on the fixture APK. It checks the written files, the console
 * text, the temp-dir handling, the exit status and the option checks. runCommand swaps System.out
 * for a buffer while the command parses its arguments, and returns what was printed.
 */
package cn.edu.calsavik.cse.sqlab.ssacfgextractor

import com.github.ajalt.clikt.core.BadParameterValue
import com.github.ajalt.clikt.core.MissingOption
import com.github.ajalt.clikt.core.ProgramResult
import com.github.ajalt.clikt.core.UsageError
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import java.nio.file.Path
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir
import soot.G

class SSAExtractCommandTest {
    @TempDir
    lateinit var tmp: Path

    /** The command leaves Soot's global state as it is; a second run in one JVM needs it fresh. */
    @BeforeEach
    fun resetSoot() = G.reset()

    private fun runCommand(vararg extra: String, output: String = "$tmp/out"): String {
        val out = ByteArrayOutputStream()
        val stdout = System.out
        // Autoflush is on so every println reaches the buffer before it is read.
        System.setOut(PrintStream(out, true))
        try {
            SSAExtractCommand().parse(
                arrayOf("-a", Fixture.platforms, "-i", Fixture.apk.path, "-o", output, *extra)
            )
        } finally {
            // The old stream is restored in finally, so a thrown ProgramResult does not leave
            // later output captured.
            System.setOut(stdout)
        }
        return out.toString()
    }

    @Test
    fun `writes shimple of the package's classes only`() {
        val printed = runCommand()
        assertTrue(printed.contains("Package ID: com.example.hello"))
        // Without -v, Soot's DEBUG log lines are not printed.
        assertFalse(printed.contains("DEBUG"))
        assertTrue(File("$tmp/out/com/example/hello/Hello.shimple").readText().contains("Phi("))
        // Only the package's own class is written. The org.other class inside the APK is left out.
        assertEquals(setOf("com/example/hello/Hello.shimple"), Fixture.files("$tmp/out"))
    }

    @Test
    fun `a given temp dir is used and removed, and no other is made`() {
        // The default temp dir would be a new all-digit name in java.io.tmpdir.
        fun defaults() = File(System.getProperty("java.io.tmpdir")).list { _, name -> name.all(Char::isDigit) }!!.toSet()
        val before = defaults()
        val printed = runCommand("-v", "-t", "$tmp/work")
        assertTrue(printed.contains("Temporary working directory: $tmp/work"))
        // The given work dir is deleted after the run, and the all-digit entries in java.io.tmpdir
        // are unchanged.
        assertFalse(File("$tmp/work").exists())
        assertEquals(before, defaults())
    }

    @Test
    fun `a failed Soot run exits with status 1 and still removes the temp dir`() {
        File("$tmp/notes.txt").writeText("")
        // A regular file used as a parent of the output path makes the Soot run fail. The command
        // ends by throwing ProgramResult with status 1.
        val failed = assertThrows<ProgramResult> { runCommand("-t", "$tmp/work", output = "$tmp/notes.txt/out") }
        assertEquals(1, failed.statusCode)
        assertFalse(File("$tmp/work").exists())
    }

    @Test
    fun `verbose prints paths and Soot's log`() {
        val printed = runCommand("-v")
        assertTrue(printed.contains("Soot classpath: "))
        assertTrue(printed.contains("Soot process dir: "))
        assertTrue(printed.contains("DEBUG soot."))
    }

    @Test
    fun `bad options are refused with the validate messages`() {
        val dir = tmp.toString()
        val apk = Fixture.apk.path
        // refused requires parse to throw a UsageError. message further requires a
        // BadParameterValue and returns its text.
        fun refused(vararg args: String) = assertThrows<UsageError> { SSAExtractCommand().parse(arrayOf(*args)) }
        fun message(vararg args: String) = (refused(*args) as BadParameterValue).message!!

        // Each case breaks one rule, and the check matches only the message tail that follows
        // clikt's own prefix.
        assertTrue(message("-a", dir, "-i", dir).endsWith(": Input must be a file"))
        assertTrue(message("-a", dir, "-i", "$dir/none.apk").endsWith(": Input file not exists"))
        assertTrue(message("-a", apk, "-i", apk).endsWith(": Android SDK lib path must be a directory"))
        assertTrue(message("-a", "$dir/none", "-i", apk).endsWith(": Android SDK lib path not exists"))
        // Leaving out -a gives a MissingOption rather than a BadParameterValue, still with status
        // 1.
        val missing = refused("-i", apk)
        assertTrue(missing is MissingOption)
        assertEquals(1, missing.statusCode)
    }
}
