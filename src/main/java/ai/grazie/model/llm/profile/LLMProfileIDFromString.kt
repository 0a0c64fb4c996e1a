/*
 * Converts a plain string to an LLMProfileID by passing it to the constructor.
 */
package ai.grazie.model.llm.profile

internal object LLMProfileIDFromString : (String) -> LLMProfileID {
    override fun invoke(id: String): LLMProfileID {
        return LLMProfileID(id)
    }
}
