package cn.edu.calsavik.cse.sqlab.ssacfgextractor.entity

import soot.options.Options

/**
 * Soot's APK source precedence marks an APK given as is.
 */
class ApkEntity(override val path: String) : AndroidEntity(path) {
    override val type: Int
        get() = Options.src_prec_apk
}
