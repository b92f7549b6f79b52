package cn.edu.calsavik.cse.sqlab.ssacfgextractor

import cn.edu.calsavik.cse.sqlab.ssacfgextractor.entity.JarEntity
import java.io.File
import java.nio.file.Path
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class ExtractorTest {
    @TempDir
    lateinit var tmp: Path

    private val extractor = Extractor(Fixture.platforms, Fixture.androidJar)

    /** Converted once per test; each call gives a fresh entity, since asJimple and asGrimple change it. */
    private val jar by lazy { Fixture.jar(tmp.toFile()) }

    private fun entity() = JarEntity(jar.path)

    @Test
    fun `toSSA writes shimple by default, jimple or grimple when asked`() {
        extractor.toSSA(entity(), "$tmp/shimple")
        assertTrue(File("$tmp/shimple/com/example/hello/Hello.shimple").readText().contains("Phi("))
        assertTrue(Fixture.files("$tmp/shimple").contains("org/other/Other.shimple"))

        extractor.toSSA(entity().asJimple(), "$tmp/jimple", flatten = true)
        assertEquals(setOf("com.example.hello.Hello.jimple", "org.other.Other.jimple"), Fixture.files("$tmp/jimple"))

        extractor.toSSA(entity().asGrimple(), "$tmp/grimple")
        assertTrue(Fixture.files("$tmp/grimple").contains("com.example.hello.Hello.grimple"))
    }

    @Test
    fun `toCFG writes a dot file per method`() {
        extractor.toCFG(entity(), "$tmp/cfg")
        val dots = Fixture.files("$tmp/cfg").filter { it.endsWith(".dot") }
        assertEquals(4, dots.size)
    }

    @Test
    fun `toCFGlist grabs one block graph per method body`() {
        val graphs = extractor.toCFGlist(entity())
        assertEquals(
            setOf("<init>", "count", "name"),
            graphs.map { it.body.method.name }.toSet()
        )
        assertEquals(4, graphs.size)
        assertTrue(graphs.single { it.body.method.name == "count" }.size() > 3)
    }
}
