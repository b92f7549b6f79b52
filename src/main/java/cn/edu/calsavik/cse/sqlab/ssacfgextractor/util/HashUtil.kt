/*
 * Hex-encodes SHA-1 or MD5 digests of a file's contents or of a byte array. Every public method
 * streams its input through toHexDigest, which feeds the digest in chunks and formats each byte as
 * two uppercase hex digits.
 */
package cn.edu.calsavik.cse.sqlab.ssacfgextractor.util

import java.io.File
import java.io.InputStream
import java.security.MessageDigest

object HashUtil {
    fun toSHA1hex(path: String, prefix: Int = 40): String {
        val file = File(path)
        val stream = file.inputStream()

        // The full SHA-1 hex is 40 characters, so prefix 8 keeps the first 8, and a prefix above
        // 40 throws.
        return stream.use { toHexDigest(it, "SHA1") }.substring(0, prefix)
    }

    fun toSHA1hex(buf: ByteArray): String {
        val stream = buf.inputStream()
        return toHexDigest(stream, "SHA1")
    }

    fun toMD5hex(path: String, prefix: Int = 32): String {
        val file = File(path)
        val stream = file.inputStream()

        return stream.use { toHexDigest(it, "MD5") }.substring(0, prefix)
    }

    fun toMD5hex(buf: ByteArray): String {
        val stream = buf.inputStream()
        return toHexDigest(stream, "MD5")
    }

    private fun toHexString(bytes: ByteArray): String {
        return bytes.joinToString("") {
            String.format("%02X", it)
        }
    }

    private fun toHexDigest(stream: InputStream, algorithm: String): String {
        val input = stream.buffered()

        val digest = MessageDigest.getInstance(algorithm)
        // The chunk size is 160 bytes for SHA-1 (20*8) and 128 for MD5 (16*8).
        val buf = ByteArray(digest.digestLength * 8)
        var read = 0

        while (input.read(buf, 0, buf.size).also { read = it } != -1) {
            digest.update(buf, 0, read)
        }
        val bs = digest.digest()

        return toHexString(bs)
    }
}
