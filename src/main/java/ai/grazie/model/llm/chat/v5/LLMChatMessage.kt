package ai.grazie.model.llm.chat.v5

import ai.grazie.model.llm.chat.LLMChatRole
import kotlinx.serialization.Serializable

/**
 * A message of a chat; each kind is written with its own "type" name.
 */
@Serializable
sealed class LLMChatMessage {
    abstract val content: String
    abstract val role: LLMChatRole
}
