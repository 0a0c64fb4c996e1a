package ai.grazie.model.llm

/**
 * The maker of the model behind a profile.
 */
enum class LLMType {
    OpenAI,
    Google,
    Anthropic,
    Grazie
}
