package ai.grazie.model.llm.bdg.pricing

import ai.grazie.model.llm.profile.LLMProfileID
import ai.grazie.utils.mpp.money.Credit
import ai.grazie.utils.mpp.money.Dollar
import ai.grazie.utils.mpp.number.FixedPrecisionFloat

/**
 * Token prices by profile; null for a profile it doesn't price.
 */
interface LLMPerTokenPricingProvider {
    fun dollars(id: LLMProfileID): LLMPerTokenPricing<Dollar>?

    /**
     * Credits are counted in the same amounts as dollars.
     */
    fun credits(id: LLMProfileID): LLMPerTokenPricing<Credit>? = dollars(id)?.let {
        LLMPerTokenPricing(Credit(FixedPrecisionFloat(it.context.price.amount)), Credit(FixedPrecisionFloat(it.generation.price.amount)))
    }
}
