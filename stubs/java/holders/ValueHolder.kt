// Stand-in for an R8-merged value tuple (renamed holders.ValueHolder): up to four values, a kind and a flag.
package holders

class ValueHolder(
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val third: Any?,
    @JvmField val fourth: Any?,
    @JvmField val kind: Int,
    @JvmField val flag: Boolean,
)
