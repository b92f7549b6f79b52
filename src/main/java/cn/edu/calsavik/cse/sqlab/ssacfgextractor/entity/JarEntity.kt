package cn.edu.calsavik.cse.sqlab.ssacfgextractor.entity

import soot.options.Options

/**
 * Soot's class source precedence marks JAR input.
 */
class JarEntity(override val path: String) : AndroidEntity(path) {
    override val type: Int
        get() = Options.src_prec_class
}
