/*
 * Chat message from the user, registered for serialization as user_message; its role is always
 * fixed to User.
 */
package ai.grazie.model.llm.chat.v5

import ai.grazie.model.llm.chat.LLMChatRole
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("user_message")
data class LLMChatUserMessage(
    override val content: String
) : LLMChatMessage() {

    override val role: LLMChatRole = LLMChatRole.User
}
