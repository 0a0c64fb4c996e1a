package ai.grazie.llm.provider.openai.profile

/**
 * A chat costs 3 more tokens, which start the assistant's reply.
 */
internal object OpenAILLMTokenCounterClosure2 : (Int) -> Int {
    override fun invoke(tokens: Int): Int = tokens + 3
}
