package cn.edu.calsavik.cse.sqlab.ssacfgextractor.entity

import soot.options.Options

/**
 * Soot's only-class source precedence marks a source directory.
 */
class SrcEntity(override val path: String) : AndroidEntity(path) {
    override val type: Int
        get() = Options.src_prec_only_class
}
