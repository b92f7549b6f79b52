/*
 * Checks HashUtil against the known SHA-1 and MD5 digests of "abc". Byte digests come out as full
 * upper-case hex. File digests hash the file's contents, and the SHA-1 is cut to the requested
 * length.
 */
package cn.edu.calsavik.cse.sqlab.ssacfgextractor

import cn.edu.calsavik.cse.sqlab.ssacfgextractor.util.HashUtil
import java.io.File
import java.nio.file.Path
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class HashUtilTest {
    @TempDir
    lateinit var tmp: Path

    @Test
    fun `digests are upper-case hex, cut to the prefix for files`() {
        val abc = "abc".toByteArray()
        assertEquals("A9993E364706816ABA3E25717850C26C9CD0D89D", HashUtil.toSHA1hex(abc))
        assertEquals("900150983CD24FB0D6963F7D28E17F72", HashUtil.toMD5hex(abc))

        val file = File("$tmp/abc").apply { writeBytes(abc) }
        // The 8 counts hex characters, so the result is the first 8 of the 40-character SHA-1.
        assertEquals("A9993E36", HashUtil.toSHA1hex(file.path, 8))
        assertEquals("900150983CD24FB0D6963F7D28E17F72", HashUtil.toMD5hex(file.path))
    }
}
