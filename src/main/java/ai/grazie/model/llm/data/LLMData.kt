package ai.grazie.model.llm.data

/**
 * Text an LLM produced.
 */
abstract class LLMData {
    abstract val content: String
}
