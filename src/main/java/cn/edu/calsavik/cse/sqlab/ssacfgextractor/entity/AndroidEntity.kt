package cn.edu.calsavik.cse.sqlab.ssacfgextractor.entity

import soot.options.Options

/**
 * Content type of one input; expect holds Soot's Jimple, Shimple or Grimple output format as set by
 * asJimple, asShimple or asGrimple, and defaults to Shimple, the same value asShimple sets.
 */
abstract class AndroidEntity(open val path: String,
                             expect: Int = Options.output_format_shimple) {
    /**
     * What is expected of this entity? Modifiable with [asJimple], [asShimple] and [asGrimple],
     * you can check it with [expect] to know the expected content of this entity.
     */
    var expect: Int = expect
        private set

    /**
     * The type of the content of this entity.
     */
    open val type: Int
        get() = TODO()

    /**
     * Returns this so the call can be chained right after fromInput.
     */
    fun asJimple(): AndroidEntity {
        expect = Options.output_format_jimple
        return this
    }

    fun asGrimple(): AndroidEntity {
        expect = Options.output_format_grimple
        return this
    }

    fun asShimple(): AndroidEntity {
        expect = Options.output_format_shimple
        return this
    }
}
