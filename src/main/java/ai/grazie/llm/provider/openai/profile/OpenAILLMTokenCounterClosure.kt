package ai.grazie.llm.provider.openai.profile

/**
 * Each chat message costs 3 tokens on top of its text: its start, role separator and end marks.
 */
internal object OpenAILLMTokenCounterClosure : (Int) -> Int {
    override fun invoke(tokens: Int): Int = tokens + 3
}
