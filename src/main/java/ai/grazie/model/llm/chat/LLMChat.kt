package ai.grazie.model.llm.chat

import kotlinx.serialization.Serializable

/**
 * A chat of the older model: messages of a role and a text.
 */
@Serializable
data class LLMChat(val messages: List<LLMChatMessage>)
