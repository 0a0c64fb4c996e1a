package ai.grazie.model.llm.chat

import kotlinx.serialization.Serializable

/**
 * Who speaks a chat message; [role] is the name the service uses.
 */
@Serializable
enum class LLMChatRole(val role: String) {
    System("system"),
    User("user"),
    Assistant("assistant"),
    Function("function")
}
