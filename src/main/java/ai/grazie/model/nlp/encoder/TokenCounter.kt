package ai.grazie.model.nlp.encoder

/**
 * Counts the tokens a text encodes to.
 */
interface TokenCounter {
    fun countTokens(text: String): Int
}
