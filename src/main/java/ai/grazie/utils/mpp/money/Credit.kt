/*
 * A Money subclass that keeps its amount as a FixedPrecisionFloat and rebuilds a Credit from every
 * arithmetic result.
 */
package ai.grazie.utils.mpp.money

import ai.grazie.utils.StringValueClassSerializer
import ai.grazie.utils.mpp.number.FixedPrecisionFloat
import kotlinx.serialization.Serializable
import java.math.BigDecimal

/**
 * Service credits, the unit quotas are counted in; written as a decimal string.
 */
@Serializable(with = Credit.Serializer::class)
class Credit(val value: FixedPrecisionFloat) : Money<Credit>(value.value) {
    override fun of(amount: BigDecimal): Credit = Credit(FixedPrecisionFloat(amount))

    /**
     * Writes the plain decimal form from toString, such as 1.50, and parses it back through
     * BigDecimal; malformed text throws NumberFormatException.
     */
    object Serializer : StringValueClassSerializer<Credit>("Credit", { Credit(FixedPrecisionFloat(it)) }, { it.toString() })

    companion object {
        val ZERO: Credit = Credit(FixedPrecisionFloat(0))
    }
}
