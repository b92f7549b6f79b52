package cn.edu.calsavik.cse.sqlab.ssacfgextractor.entity

/**
 * Type code 2 marks a source directory.
 */
class SrcEntity(override val path: String) : AndroidEntity(path) {
    override val type: Int
        get() = 2
}
