package cn.edu.calsavik.cse.sqlab.ssacfgextractor.entity

/**
 * Type code 3 marks a directory of .jimple files.
 */
class JimpleEntity(override val path: String) : AndroidEntity(path) {
    override val type: Int
        get() = 3
}
