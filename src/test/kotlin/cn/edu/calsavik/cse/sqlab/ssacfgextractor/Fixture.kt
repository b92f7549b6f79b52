package cn.edu.calsavik.cse.sqlab.ssacfgextractor

import cn.edu.calsavik.cse.sqlab.ssacfgextractor.dex2jar.convertToJar
import java.io.File

/**
 * The committed APK (package com.example.hello, plus one class in org.other) and the platforms
 * folder that the build fills with android-16/android.jar.
 */
object Fixture {
    /**
     * The !! fails at first use of Fixture when app.apk is absent from the test resources.
     */
    val apk: File = File(Fixture::class.java.getResource("/app.apk")!!.toURI())
    /**
     * Null when the build does not set android.platforms, and assigning it to a String fails on
     * first use of Fixture.
     */
    val platforms: String = System.getProperty("android.platforms")
    val androidJar: String = "$platforms/android-16/android.jar"

    /**
     * Each call converts the APK again into dir.
     */
    fun jar(dir: File): File = convertToJar(apk, dir)

    /** The files under [dir], as paths relative to it. */
    fun files(dir: String): Set<String> =
        File(dir).walk().filter { it.isFile }.map { it.relativeTo(File(dir)).path }.toSet()
}
