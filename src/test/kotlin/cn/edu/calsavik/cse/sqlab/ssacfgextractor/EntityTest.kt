/*
 * Tests that fromInput chooses an entity type from the input path. An APK gives an ApkEntity, or a
 * JarEntity when jarOnly converts it. A jar gives a JarEntity, a folder of jimple files gives a
 * JimpleEntity, a folder of class files gives a SrcEntity, and any other input throws. Each entity
 * is passed to one shared Extractor built from the fixture's platforms folder and android jar, and
 * output goes under the per-test temp dir.
 */
package cn.edu.calsavik.cse.sqlab.ssacfgextractor

import cn.edu.calsavik.cse.sqlab.ssacfgextractor.entity.ApkEntity
import cn.edu.calsavik.cse.sqlab.ssacfgextractor.entity.JarEntity
import cn.edu.calsavik.cse.sqlab.ssacfgextractor.entity.JimpleEntity
import cn.edu.calsavik.cse.sqlab.ssacfgextractor.entity.SrcEntity
import cn.edu.calsavik.cse.sqlab.ssacfgextractor.entity.fromInput
import cn.edu.calsavik.cse.sqlab.ssacfgextractor.util.HashUtil
import cn.edu.calsavik.cse.sqlab.ssacfgextractor.util.extract
import java.io.File
import java.nio.file.Path
import java.util.jar.JarFile
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir

class EntityTest {
    @TempDir
    lateinit var tmp: Path

    private val extractor = Extractor(Fixture.platforms, Fixture.androidJar)

    @Test
    fun `an apk is read by Soot itself, or converted to a jar in tmpdir with jarOnly`() {
        val apk = fromInput(Fixture.apk.path)
        assertTrue(apk is ApkEntity)
        extractor.toSSA(apk, "$tmp/ssa")
        // A Phi( in the output shows the body reached SSA form straight from the APK, with no jar
        // step.
        assertTrue(File("$tmp/ssa/com/example/hello/Hello.shimple").readText().contains("Phi("))

        val jar = fromInput(Fixture.apk.path, jarOnly = true)
        assertTrue(jar is JarEntity)
        // The expected name is d2j_, then the first 8 hex digits of the SHA-1 of the APK file's
        // bytes, then app.jar, placed in java.io.tmpdir rather than the test's tmp.
        val expected = File(System.getProperty("java.io.tmpdir"), "d2j_${HashUtil.toSHA1hex(Fixture.apk.path, 8)}app.jar")
        assertEquals(expected.absolutePath, jar.path)
        assertTrue(JarFile(jar.path).use { it.getEntry("com/example/hello/Hello.class") != null })
    }

    @Test
    fun `a jar, a jimple folder and a class folder are told apart`() {
        val jar = Fixture.jar(tmp.toFile())
        assertTrue(fromInput(jar.path) is JarEntity)

        // Writing flattened jimple makes the folder that fromInput must then recognise as jimple,
        // and the next run turns it back into shimple.
        extractor.toSSA(fromInput(jar.path).asJimple(), "$tmp/jimple", flatten = true)
        val jimple = fromInput("$tmp/jimple")
        assertTrue(jimple is JimpleEntity)
        extractor.toSSA(jimple, "$tmp/fromJimple")
        assertTrue(File("$tmp/fromJimple/com/example/hello/Hello.shimple").readText().contains("Phi("))

        // An empty prefix extracts every entry, which leaves a plain folder of .class files.
        JarFile(jar).use { it.extract(File("$tmp/classes"), "") }
        assertTrue(fromInput("$tmp/classes") is SrcEntity)
    }

    @Test
    fun `any other input is refused`() {
        // An empty text file is neither an APK, a jar nor a folder, so fromInput rejects it.
        File("$tmp/notes.txt").writeText("")
        assertThrows<IllegalArgumentException> { fromInput("$tmp/notes.txt") }
    }
}
