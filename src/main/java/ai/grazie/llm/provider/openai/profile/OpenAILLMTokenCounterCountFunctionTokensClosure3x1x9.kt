package ai.grazie.llm.provider.openai.profile

/**
 * The warning for a parameter property that the count doesn't know.
 */
internal class OpenAILLMTokenCounterCountFunctionTokensClosure3x1x9(private val childKey: String) : () -> String {
    override fun invoke(): String = "Unknown function parameter property '$childKey' is not counted"
}
