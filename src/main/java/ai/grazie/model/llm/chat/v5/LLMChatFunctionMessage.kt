package ai.grazie.model.llm.chat.v5

import ai.grazie.model.llm.chat.LLMChatRole
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The result of a function the model called, sent back to it.
 */
@Serializable
@SerialName("function_message")
data class LLMChatFunctionMessage(
    val functionName: String,
    override val content: String,
) : LLMChatMessage() {

    override val role: LLMChatRole = LLMChatRole.Function
}
