package cn.edu.calsavik.cse.sqlab.ssacfgextractor.entity

/**
 * Type code 1 marks JAR input.
 */
class JarEntity(override val path: String) : AndroidEntity(path) {
    override val type: Int
        get() = 1
}
