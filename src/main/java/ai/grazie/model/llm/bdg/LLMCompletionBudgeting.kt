/*
 * Estimates completion cost by counting a raw prefix string as context tokens and streamed output
 * as generation tokens, each priced at its own rate.
 */
package ai.grazie.model.llm.bdg

import ai.grazie.model.llm.bdg.pricing.LLMPerTokenPricing
import ai.grazie.model.llm.data.stream.LLMStreamData
import ai.grazie.model.llm.tokens.LLMTokenCounter
import ai.grazie.utils.mpp.money.Money

public class LLMCompletionBudgeting<T : Money<T>>(
    private val pricing: LLMPerTokenPricing<T>,
    private val counter: LLMTokenCounter
) {
    public suspend fun context(prefix: String): T {
        val tokens = counter.count(prefix)
        return pricing.context.estimate(tokens)
    }

    public suspend fun generation(input: List<LLMStreamData>): T {
        // The total over all chunks is priced once, so an empty list prices zero tokens.
        var tokens = 0
        for (streamData: LLMStreamData in input) {
            tokens += counter.countGenerationTokens(streamData)
        }

        return pricing.generation.estimate(tokens)
    }
}
