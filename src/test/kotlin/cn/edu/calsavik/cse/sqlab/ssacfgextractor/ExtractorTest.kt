/*
 * Tests the Extractor outputs on the fixture jar. toSSA writes shimple, jimple or grimple files,
 * toCFG writes dot files, and toCFGlist returns block graphs. A further test checks that
 * CfgGrabTransformer never has two appends to its list open at the same time. The jar is converted
 * lazily into the test's temp dir and wrapped in a new JarEntity for each call.
 */
package cn.edu.calsavik.cse.sqlab.ssacfgextractor

import cn.edu.calsavik.cse.sqlab.ssacfgextractor.entity.JarEntity
import java.io.File
import java.nio.file.Path
import java.util.LinkedList
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import soot.toolkits.graph.BlockGraph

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
        // By default the output is nested by package, so the org.other class lands under
        // org/other.
        assertTrue(Fixture.files("$tmp/shimple").contains("org/other/Other.shimple"))

        extractor.toSSA(entity().asJimple(), "$tmp/jimple", flatten = true)
        // With flatten = true, each class becomes one file at the output root, named by its full
        // dotted name.
        assertEquals(setOf("com.example.hello.Hello.jimple", "org.other.Other.jimple"), Fixture.files("$tmp/jimple"))

        extractor.toSSA(entity().asGrimple(), "$tmp/grimple")
        // The grimple file is named by the dotted class name, even though flatten is not set here.
        assertTrue(Fixture.files("$tmp/grimple").contains("com.example.hello.Hello.grimple"))
    }

    @Test
    fun `toCFG writes a dot file per method`() {
        extractor.toCFG(entity(), "$tmp/cfg")
        val dots = Fixture.files("$tmp/cfg").filter { it.endsWith(".dot") }
        // There are four method bodies across the two classes, and each gets one dot file.
        assertEquals(4, dots.size)
    }

    @Test
    fun `toCFGlist grabs one block graph per method body`() {
        val graphs = extractor.toCFGlist(entity())
        // Four graphs but only three distinct names, so one method name occurs in both classes and
        // the set collapses it.
        assertEquals(
            setOf("<init>", "count", "name"),
            graphs.map { it.body.method.name }.toSet()
        )
        assertEquals(4, graphs.size)
        // A straight-line body would be a single block, so more than three blocks shows that count
        // branches.
        assertTrue(graphs.single { it.body.method.name == "count" }.size() > 3)
    }

    @Test
    fun `toCFGlist's transformer appends one graph at a time when Soot hands it bodies on parallel threads`() {
        // Borrows a real body from one full run, so the transformer can be called directly on
        // worker threads.
        val body = extractor.toCFGlist(entity()).first().body
        val inside = AtomicInteger()
        val overlaps = AtomicInteger()
        val graphs = object : LinkedList<BlockGraph>() {
            // Each append is held open for a moment, so appends from two threads would meet here.
            override fun add(element: BlockGraph): Boolean {
                // inside counts the threads currently in add, and any value above 1 records an
                // overlap.
                if (inside.incrementAndGet() > 1) overlaps.incrementAndGet()
                Thread.sleep(1)
                inside.decrementAndGet()
                return super.add(element)
            }
        }
        val pool = Executors.newFixedThreadPool(4)
        // Four threads run 100 transforms, and each add is held for 1 ms, so unserialized appends
        // would overlap. The test expects no overlaps and exactly 100 graphs.
        repeat(100) { pool.execute { CfgGrabTransformer(graphs).transform(body) } }
        pool.shutdown()
        // Waiting up to a minute lets every task finish before the counters are read.
        pool.awaitTermination(1, TimeUnit.MINUTES)
        assertEquals(0, overlaps.get())
        assertEquals(100, graphs.size)
    }
}
