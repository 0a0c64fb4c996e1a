/*
 * Serializable list of capabilities a profile can declare: chat, completion, embedding.
 */
package ai.grazie.model.llm.profile

import kotlinx.serialization.Serializable

@Serializable
public enum class LLMFeature {
    Chat,
    Completion,
    Embedding
}
