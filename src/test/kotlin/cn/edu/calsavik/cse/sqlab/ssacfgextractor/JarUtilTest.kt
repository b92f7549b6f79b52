/*
 * Tests the two jar helpers. convertToJar turns the fixture APK into a jar holding one class file
 * per class. extract first empties its target, then writes only the entries under a prefix, and
 * only inside the target.
 */
package cn.edu.calsavik.cse.sqlab.ssacfgextractor

import cn.edu.calsavik.cse.sqlab.ssacfgextractor.util.extract
import java.io.File
import java.nio.file.Path
import java.util.jar.JarEntry
import java.util.jar.JarFile
import java.util.jar.JarOutputStream
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class JarUtilTest {
    @TempDir
    lateinit var tmp: Path

    @Test
    fun `convertToJar turns the dex classes into class files`() {
        val jar = Fixture.jar(tmp.toFile())
        assertEquals(
            setOf("com/example/hello/Hello.class", "org/other/Other.class"),
            JarFile(jar).use { j -> j.entries().asSequence().filter { !it.isDirectory }.map { it.name }.toSet() }
        )
    }

    @Test
    fun `extract clears the target and writes only entries under the prefix inside it`() {
        val jar = File("$tmp/in.jar")
        JarOutputStream(jar.outputStream()).use { out ->
            for (name in listOf("com/example/A.class", "com/other/B.class", "com/example/../../../evil.class")) {
                out.putNextEntry(JarEntry(name))
                out.write(1)
                out.closeEntry()
            }
        }
        val target = File("$tmp/target/out").apply { mkdirs() }
        // This stale file must be gone afterwards, which shows the target is cleared first.
        File(target, "stale.txt").writeText("")

        JarFile(jar).use { it.extract(target, "com/example") }
        assertEquals(setOf("com/example/A.class"), Fixture.files(target.path))
        // Resolved naively from tmp/target/out, com/example/../../../evil.class would land at
        // tmp/target/evil.class, so its absence shows the escape was blocked.
        assertFalse(File("$tmp/target/evil.class").exists())
    }
}
