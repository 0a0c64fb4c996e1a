package ai.grazie.model.llm.bdg.pricing

import ai.grazie.utils.mpp.money.Money

/**
 * The price of one context (prompt) token and of one generated token.
 */
class LLMPerTokenPricing<T : Money<T>>(contextPrice: T, generationPrice: T) {
    val context: PerToken<T> = PerToken(contextPrice)
    val generation: PerToken<T> = PerToken(generationPrice)

    class PerToken<T : Money<T>>(val price: T) {
        fun estimate(tokens: Int): T = price * tokens
    }
}
