/*
 * Turns one APK into Soot's Shimple (SSA) output from the command line. run() resets the output
 * and temp directories and reads the package name from the APK. It then converts the APK to a jar
 * in the temp directory and extracts it using a path built from the package name. Finally it sets
 * Soot's global Options and runs Soot on the extracted classes, with the jar also on the
 * classpath. The temp directory is removed whether the run succeeds or fails; on failure the
 * output is removed too and the exit status is 1.
 */
package cn.edu.calsavik.cse.sqlab.ssacfgextractor

import cn.edu.calsavik.cse.sqlab.ssacfgextractor.dex2jar.convertToJar
import cn.edu.calsavik.cse.sqlab.ssacfgextractor.util.extract

import com.github.ajalt.clikt.core.CliktCommand
import com.github.ajalt.clikt.core.ProgramResult
import com.github.ajalt.clikt.parameters.options.default
import com.github.ajalt.clikt.parameters.options.defaultLazy
import com.github.ajalt.clikt.parameters.options.flag
import com.github.ajalt.clikt.parameters.options.option
import com.github.ajalt.clikt.parameters.options.required
import com.github.ajalt.clikt.parameters.options.validate

import java.io.File
import java.nio.file.Files
import java.nio.file.Paths
import java.util.jar.JarFile

import net.dongliu.apk.parser.ApkFile

import org.apache.log4j.BasicConfigurator
import org.apache.log4j.Level
import org.apache.log4j.Logger

import soot.Main
import soot.options.Options

class SSAExtractCommand : CliktCommand() {
    /**
     * Required; the path is resolved the same way run() resolves it, and a missing path or a plain
     * file is rejected.
     */
    private val androidSdkPath: String by option("-a", "--android-lib-path", help = "Path to Android SDK libs").required()
        .validate {
            val file = it.toAbsoluteFile()
            if (!file.exists()) {
                fail("Android SDK lib path not exists")
            }
            if (!file.isDirectory) {
                fail("Android SDK lib path must be a directory")
            }
        }

    /**
     * Required; must name an existing regular file, so a directory is rejected here rather than by
     * the APK parser.
     */
    private val inputFile: String by option("-i", "--input", help = "Path to input APK file").required()
        .validate {
            val file = it.toAbsoluteFile()
            if (!file.exists()) {
                fail("Input file not exists")
            }
            if (!file.isFile) {
                fail("Input must be a file")
            }
        }

    /**
     * A relative default resolves against the working directory; whatever this names is deleted
     * and recreated on every run.
     */
    private val outputPath: String by option("-o", "--output-dir", help = "Path to output directory")
        .default("./ssaOutput")

    /**
     * The default creates a real temporary directory, only when -t is not given.
     */
    private val tempPath: String by option("-t", "--temp-dir", help = "Temporary working directory")
        .defaultLazy {
            // Even this generated directory is deleted and recreated in run(), so only its path is
            // kept.
            Files.createTempDirectory("").toAbsolutePath().normalize().toFile().absolutePath
        }

    private val verbose: Boolean by option("-v", "--verbose", help = "Turn on verbose output").flag()

    override fun run() {

        // Initialize logger
        BasicConfigurator.configure()
        // Level.OFF silences all log4j output unless -v is given.
        Logger.getRootLogger().level = if (verbose) Level.ALL else Level.OFF


        // Clean output directory, note that it may be same to temporary directory
        val sdkPath = androidSdkPath.toAbsoluteFile()
        val apkFile = inputFile.toAbsoluteFile()
        // Deleting and then recreating leaves an empty directory; mkdir creates only the last
        // level, so the parent must already exist.
        val outputDir = outputPath.toAbsoluteFile().apply {
            deleteRecursively()
            mkdir()
        }
        val tempDir = tempPath.toAbsoluteFile().apply {
            deleteRecursively()
            mkdir()
        }

        // Read APK metadata
        val apkMeta = ApkFile(apkFile).use { it.apkMeta }
        val packageId = apkMeta.packageName
        println("Package ID: $packageId")
        if (verbose) {
            println("SDK Path: $sdkPath")
            println("APK file: $apkFile")
            println("Output directory: $outputDir")
            println("Temporary working directory: $tempDir")
        }

        // Create jar
        println("Converting apk to jar")
        val jarExtractDir = File(tempDir, "jar_extract")
        // let returns the jar itself, so jarFile is the converted jar while its extracted contents
        // sit in jarExtractDir.
        val jarFile = convertToJar(apkFile, tempDir).let { file ->
            JarFile(file).extract(jarExtractDir, packageId.replace(".", File.separator))
            file
        }

        // Configure soot
        println("Configuring soot")
        // The extract directory becomes Soot's process dir, so its classes are the ones
        // transformed and written.
        configureSoot(sdkPath, outputDir, jarFile, jarExtractDir)
        if (verbose) {
            with(Options.v()) {
                println("Soot classpath: ${soot_classpath()}")
                println("Soot process dir: ${process_dir()}")
            }
        }

        // Run soot
        try {
            // No arguments are needed because every setting was already stored in Options.v().
            Main.v().run(arrayOf())
        } catch(ex: Exception) {
            ex.printStackTrace()
            // A failed run discards partial output and exits with status 1, but the temp directory
            // is removed either way.
            outputDir.deleteRecursively()
            throw ProgramResult(1)
        } finally {
            tempDir.deleteRecursively()
        }
    }

    /**
     * Writes into Soot's process-wide Options singleton, which Main.v().run reads, so this must
     * happen before that run.
     */
    private fun configureSoot(sdkPath: File, outputDir: File, jarFile: File, processDir: File) {
        Options.v().apply {
            // Extracted classes come first on the classpath, ahead of the jar they were taken
            // from.
            set_soot_classpath(
                listOf(processDir.absolutePath, jarFile.absolutePath).joinToString(
                    separator = File.pathSeparator
                )
            )
            // Phantom refs and ignored resolution errors let Soot continue when a referenced class
            // is in neither classpath entry.
            set_allow_phantom_refs(true)
            set_ignore_resolution_errors(true)
            // Shimple (SSA form) output
            set_output_format(Options.output_format_shimple)
            set_android_jars(sdkPath.absolutePath)
            set_output_dir(outputDir.absolutePath)
            set_process_dir(listOf(processDir.absolutePath))
            set_unfriendly_mode(true)
            set_whole_program(true)
            set_verbose(verbose)

            // Output files go into package subdirectories under outputDir.
            set_hierarchy_dirs(true)
        }
    }



    /**
     * Transform a path, possibility start with `~` (tilde) to an absolute path
     */
    private fun String.toAbsoluteFile(): File =
        ((if (this.startsWith("~")) this.replaceFirst("~", System.getProperty("user.home")) else this)
            .let { Paths.get(it).toAbsolutePath().normalize().toFile() })
}
