package ai.grazie.model.llm.chat.v5

import ai.grazie.model.llm.chat.LLMChatRole
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * An answer of the model: text, or a call of [functionCall] with its arguments as content.
 */
@Serializable
@SerialName("assistant_message")
data class LLMChatAssistantMessage(
    override val content: String,
    val functionCall: FunctionCall? = null,
) : LLMChatMessage() {

    override val role: LLMChatRole = LLMChatRole.Assistant

    @Serializable
    data class FunctionCall(val functionName: String, val content: String)
}
