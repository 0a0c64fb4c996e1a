package ai.grazie.model.llm.prompt

import ai.grazie.utils.StringValueClassSerializer
import kotlinx.serialization.Serializable

/**
 * Names the caller's prompt, e.g. "ij.chat.title-generation", for the service's accounting.
 */
@Serializable(with = LLMPromptID.Serializer::class)
data class LLMPromptID(val id: String) {
    object Serializer : StringValueClassSerializer<LLMPromptID>("LLMPromptID", { LLMPromptID(it) }, { it.id })
}
