package cn.edu.calsavik.cse.sqlab.ssacfgextractor.dex2jar

import com.googlecode.d2j.dex.Dex2jar
import com.googlecode.d2j.reader.MultiDexFileReader
import java.io.File
import java.nio.file.Files

/**
 * Convert an APK file to a JAR file using dex2jar.
 *
 * @param apkFile The APK file to convert.
 * @param outputFolder The folder where the resulting JAR file will be saved.
 * @return The resulting JAR file.
 */
fun convertToJar(apkFile: File, outputFolder: File = Files.createTempDirectory("dex2jar_").toFile()): File {
    // Fails with IllegalArgumentException before any reading when the APK path does not exist; the
    // output folder must already exist too, since it is never created here.
    require(apkFile.exists())
    require(outputFolder.exists())

    // The name is fixed, so a second conversion into the same folder overwrites the earlier JAR.
    val outputFile = File(outputFolder, "apk_converted.jar")

    // The whole APK is read into memory at once.
    val dexReader = MultiDexFileReader.open(apkFile.readBytes())
    val dex2jar = Dex2jar.from(dexReader)
    dex2jar.reUseReg(false).topoLogicalSort().skipDebug(true).optimizeSynchronized(false).to(outputFile.toPath())

    return outputFile
}
