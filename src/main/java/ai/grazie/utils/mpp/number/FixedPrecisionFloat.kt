/*
 * Wraps a BigDecimal with ordering and plain text output.
 */
package ai.grazie.utils.mpp.number

import java.math.BigDecimal

/**
 * A decimal number kept exactly, without binary rounding.
 */
data class FixedPrecisionFloat(val value: BigDecimal) : Comparable<FixedPrecisionFloat> {
    constructor(value: Int) : this(BigDecimal(value))
    constructor(value: String) : this(BigDecimal(value))

    /**
     * 1.0 and 1.00 compare as 0 here, yet data-class equals follows BigDecimal scale and tells
     * them apart.
     */
    override fun compareTo(other: FixedPrecisionFloat): Int = value.compareTo(other.value)

    override fun toString(): String = value.toPlainString()
}
