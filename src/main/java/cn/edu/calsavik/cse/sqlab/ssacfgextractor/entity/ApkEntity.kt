package cn.edu.calsavik.cse.sqlab.ssacfgextractor.entity

/**
 * Type code 5 marks an APK given as is.
 */
class ApkEntity(override val path: String) : AndroidEntity(path) {
    override val type: Int
        get() = 5
}
