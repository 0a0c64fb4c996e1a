package com.intellij.ml.llm.core.models

import ai.grazie.model.llm.chat.v5.LLMChat
import com.intellij.ml.llm.core.models.openai.AiChatMessage

/**
 * The chat as the AI service takes it, message by message in the same order.
 */
fun List<AiChatMessage>.toGrazieChat(): LLMChat = LLMChat(map { it.getLlmChatMessage() })
