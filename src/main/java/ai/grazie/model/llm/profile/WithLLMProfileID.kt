package ai.grazie.model.llm.profile

/**
 * A service bound to one LLM profile.
 */
interface WithLLMProfileID {
    val profile: LLMProfileID
}
