package ai.grazie.utils.mpp.money

import java.math.BigDecimal

/**
 * An amount in one currency; [T] is the currency's own class, so amounts of two currencies never mix.
 */
abstract class Money<T : Money<T>>(val amount: BigDecimal) : Comparable<T> {
    protected abstract fun of(amount: BigDecimal): T

    operator fun plus(other: T): T = of(amount + other.amount)

    operator fun times(count: Int): T = of(amount * BigDecimal(count))

    override fun compareTo(other: T): Int = amount.compareTo(other.amount)

    override fun equals(other: Any?): Boolean =
        other != null && other.javaClass == javaClass && amount.compareTo((other as Money<*>).amount) == 0

    override fun hashCode(): Int = amount.stripTrailingZeros().hashCode()

    override fun toString(): String = amount.toPlainString()
}
