/*
 * Dollar amounts over BigDecimal; the String constructor parses exact decimals, and of rebuilds
 * results as Dollar.
 */
package ai.grazie.utils.mpp.money

import java.math.BigDecimal

/**
 * US dollars, e.g. Dollar("0.00003").
 */
class Dollar(amount: BigDecimal) : Money<Dollar>(amount) {
    constructor(amount: String) : this(BigDecimal(amount))

    override fun of(amount: BigDecimal): Dollar = Dollar(amount)

    companion object {
        val ZERO: Dollar = Dollar(BigDecimal.ZERO)
    }
}
