package cn.edu.calsavik.cse.sqlab.ssacfgextractor.util

import java.io.File
import java.util.jar.JarFile

/**
 * Extract the file entries whose names start with [prefix] from this [JarFile] into [targetDir],
 * clearing [targetDir] first.
 */
fun JarFile.extract(targetDir: File, prefix: String) {
    // Anything already in targetDir is lost, even files that match no entry.
    targetDir.deleteRecursively()
    targetDir.mkdir()

    val iter = entries().iterator().asSequence()

    iter.filter { !it.isDirectory && it.name.startsWith(prefix) }.forEach {
        getInputStream(it).use { input ->
            val file = File(targetDir, it.name)
            // skip entries that would be written outside of targetDir
            if (!file.canonicalPath.startsWith(targetDir.canonicalPath + File.separator)) return@forEach
            file.parentFile.mkdirRecursively()
            file.outputStream().use { output ->
                input.copyTo(output)
            }
        }
    }
}
