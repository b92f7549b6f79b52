package cn.edu.calsavik.cse.sqlab.ssacfgextractor.util

import java.io.File

/**
 * Recursively create a directory on this path, creating missing parents first.
 */
fun File.mkdirRecursively() {
    if (exists()) return
    // Parents are created first so that mkdir succeeds; the recursion stops at the first existing
    // ancestor.
    parentFile.mkdirRecursively()
    mkdir()
}
