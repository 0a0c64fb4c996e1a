/*
 * A system message of the v5 chat, serialized under the type name "system_message", with its role
 * set to System.
 */
package ai.grazie.model.llm.chat.v5

import ai.grazie.model.llm.chat.LLMChatRole
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("system_message")
data class LLMChatSystemMessage(
    override val content: String
) : LLMChatMessage() {

    override val role: LLMChatRole = LLMChatRole.System
}
