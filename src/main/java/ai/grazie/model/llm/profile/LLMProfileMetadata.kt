package ai.grazie.model.llm.profile

import ai.grazie.model.llm.bdg.pricing.LLMPerTokenPricing
import ai.grazie.model.llm.tokens.LLMTokenCounter
import ai.grazie.utils.mpp.FromResourceProvider
import ai.grazie.utils.mpp.money.Credit

/**
 * How a profile counts tokens, how many its context takes, and what a token costs.
 */
class LLMProfileMetadata(
    val tokenCounter: FromResourceProvider<out LLMTokenCounter>,
    val contextTokenLimit: Int,
    val pricing: LLMPerTokenPricing<Credit>,
)
