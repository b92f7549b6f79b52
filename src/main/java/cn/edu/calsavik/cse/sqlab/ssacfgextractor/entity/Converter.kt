/*
 * Maps an input path to an entity by its suffix or, for a directory, by its contents. A .jar gives
 * a JarEntity and an .apk gives an ApkEntity unless jarOnly is set. In that case dex2jar converts
 * the APK into the system temp directory, and the result is wrapped as a JarEntity.
 */
package cn.edu.calsavik.cse.sqlab.ssacfgextractor.entity

import cn.edu.calsavik.cse.sqlab.ssacfgextractor.util.HashUtil
import com.googlecode.d2j.dex.Dex2jar
import com.googlecode.d2j.reader.MultiDexFileReader
import java.io.File

/**
 * Convert the relevant string representation to the appropriate entity.
 */
fun fromInput(path: String, jarOnly: Boolean = false): AndroidEntity {
    return when {
        path.endsWith(".jar") -> JarEntity(path)
        path.endsWith(".apk") && !jarOnly -> ApkEntity(path)
        path.endsWith(".apk") -> {
            // convert apk to jar
            val tmpdir = System.getProperty("java.io.tmpdir")
            val fname = File(path).name.replace(".apk", ".jar")
            // The prefix is the first 8 hex characters of the SHA-1 of the APK's bytes, so app.apk
            // becomes d2j_<8 hex>app.jar, and APKs with the same name but different contents land
            // in separate files.
            val tmppath = File(tmpdir,
                "d2j_${HashUtil.toSHA1hex(path, 8)}${fname}").absolutePath

            val dexReader = MultiDexFileReader.open(File(path).readBytes())
            val dex2jar = Dex2jar.from(dexReader)
            dex2jar.reUseReg(false).topoLogicalSort().skipDebug(true).optimizeSynchronized(false)
                .to(File(tmppath).toPath())

            JarEntity(tmppath)
        }

        // walk() yields the directory itself first, so element 1 is the first entry beneath it. An
        // empty directory throws, and only that one entry's suffix picks Jimple over source.
        File(path).isDirectory -> {
            // check the first file under the directory.
            val file = File(path).walk()
                .elementAtOrElse(1) { throw IllegalArgumentException("unsupported input: $path") }
            when {
                file.name.endsWith(".jimple") -> JimpleEntity(path)
                else -> SrcEntity(path)
            }
        }

        else -> throw IllegalArgumentException("unsupported input: $path")
    }
}
