package cn.edu.calsavik.cse.sqlab.ssacfgextractor.entity

/**
 * Content type of one input; expect holds 1, 3 or 7 as set by asJimple, asShimple or asGrimple,
 * and defaults to 3, the same value asShimple sets.
 */
abstract class AndroidEntity(open val path: String,
                             expect: Int = 3) {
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
        expect = 1
        return this
    }

    fun asGrimple(): AndroidEntity {
        expect = 7
        return this
    }

    fun asShimple(): AndroidEntity {
        expect = 3
        return this
    }
}
