/*
 * Estimates the cost of a chat exchange: the counter turns the chat input or the streamed output
 * into tokens, and the pricing converts them into money.
 */
package ai.grazie.model.llm.bdg

import ai.grazie.model.llm.bdg.pricing.LLMPerTokenPricing
import ai.grazie.model.llm.chat.v5.LLMChat
import ai.grazie.model.llm.data.stream.LLMStreamData
import ai.grazie.model.llm.tokens.LLMTokenCounter
import ai.grazie.utils.attributes.Attributes
import ai.grazie.utils.mpp.money.Money

public class LLMChatBudgeting<T : Money<T>>(
    private val pricing: LLMPerTokenPricing<T>,
    private val counter: LLMTokenCounter
) {
    /**
     * Parameters default to empty and are passed only to the counter.
     */
    public suspend fun context(input: LLMChat, parameters: Attributes = Attributes.empty): T {
        val tokens = counter.countContextTokens(input, parameters)
        return pricing.context.estimate(tokens)
    }

    public suspend fun generation(input: List<LLMStreamData>): T {
        // Chunks are counted one by one and the sum is priced once, so an empty list prices zero
        // tokens.
        var tokens = 0
        for (streamData: LLMStreamData in input) {
            tokens += counter.countGenerationTokens(streamData)
        }

        return pricing.generation.estimate(tokens)
    }
}
