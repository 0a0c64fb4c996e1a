/*
 * Fixed per-token dollar prices for the OpenAI profile IDs, with each entry holding two amounts
 * written as decimal strings; an ID without a branch gives null.
 */
package ai.grazie.llm.provider.openai.profile

import ai.grazie.model.llm.bdg.pricing.LLMPerTokenPricing
import ai.grazie.model.llm.bdg.pricing.LLMPerTokenPricingProvider
import ai.grazie.model.llm.profile.LLMProfileID
import ai.grazie.model.llm.profile.OpenAIProfileIDs
import ai.grazie.utils.mpp.money.Dollar

/* Prices in USD per token
 */
public object OpenAIPricing : LLMPerTokenPricingProvider {
    /**
     * Matches by ID equality. For example, with GPT4, 1,000 tokens at the first amount cost 1000 ×
     * 0.00003 = 0.03 dollars, and at the second amount 1000 × 0.00006 = 0.06.
     */
    override fun dollars(id: LLMProfileID): LLMPerTokenPricing<Dollar>? = when (id) {
        OpenAIProfileIDs.Chat.GPT4 -> LLMPerTokenPricing(Dollar("0.00003"), Dollar("0.00006"))
        OpenAIProfileIDs.Chat.chatGPT -> LLMPerTokenPricing(Dollar("0.0000015"), Dollar("0.000002"))
        OpenAIProfileIDs.Chat.chatGPT16k -> LLMPerTokenPricing(Dollar("0.000003"), Dollar("0.000004"))
        OpenAIProfileIDs.Completion.instructGPT -> LLMPerTokenPricing(Dollar("0.0000015"), Dollar("0.000002"))
        OpenAIProfileIDs.Completion.davinci -> LLMPerTokenPricing(Dollar("0.000002"), Dollar("0.00002"))
        OpenAIProfileIDs.Completion.curie -> LLMPerTokenPricing(Dollar("0.000002"), Dollar("0.000002"))
        OpenAIProfileIDs.Completion.babbage -> LLMPerTokenPricing(Dollar("0.0000005"), Dollar("0.0000005"))
        OpenAIProfileIDs.Completion.ada -> LLMPerTokenPricing(Dollar("0.0000004"), Dollar("0.0000004"))
        // Only the embedding entry uses zero for its second amount.
        OpenAIProfileIDs.Embedding.ada -> LLMPerTokenPricing(Dollar("0.0000001"), Dollar.ZERO)

        else -> null
    }
}
