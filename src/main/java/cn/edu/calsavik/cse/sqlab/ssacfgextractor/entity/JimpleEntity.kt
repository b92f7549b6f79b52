package cn.edu.calsavik.cse.sqlab.ssacfgextractor.entity

import soot.options.Options

/**
 * Soot's Jimple source precedence marks a directory of .jimple files.
 */
class JimpleEntity(override val path: String) : AndroidEntity(path) {
    override val type: Int
        get() = Options.src_prec_jimple
}
