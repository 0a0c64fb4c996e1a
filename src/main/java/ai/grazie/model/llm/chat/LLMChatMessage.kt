/*
 * One message of the older chat; its role serializes by its constant name.
 */
package ai.grazie.model.llm.chat

import kotlinx.serialization.Serializable

@Serializable
data class LLMChatMessage(val role: LLMChatRole, val text: String)
