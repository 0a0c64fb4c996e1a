/*
 * Estimates embedding cost from input text alone, pricing its counted tokens at the context rate.
 */
package ai.grazie.model.llm.bdg

import ai.grazie.model.llm.bdg.pricing.LLMPerTokenPricing
import ai.grazie.model.llm.tokens.LLMTokenCounter
import ai.grazie.utils.mpp.money.Money

public class LLMEmbeddingBudgeting<T : Money<T>>(private val pricing: LLMPerTokenPricing<T>, private val counter: LLMTokenCounter) {
    /**
     * Only the context rate applies here, since embeddings have no generation estimate.
     */
    public suspend fun context(prefix: String): T {
        val tokens = counter.count(prefix)
        return pricing.context.estimate(tokens)
    }
}
