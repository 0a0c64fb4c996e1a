package com.intellij.ml.llm.core.chat.services

import ai.grazie.model.llm.chat.LLMChatRole
import ai.grazie.utils.attributes.Attributes
import com.intellij.ml.llm.core.models.openai.AiChatMessage
import com.intellij.ml.llm.core.tokenizer.TokenQuota
import com.intellij.ml.llm.core.tokenizer.TokenizerAccessPointService

/**
 * The system messages and as many of the newest other messages as fit the chat model's token limit,
 * less the room kept for the answer (the message soft limit); the order is kept.
 */
internal fun getMessagesWithinTokenLimit(messages: List<AiChatMessage>, additionalAttributes: Attributes): List<AiChatMessage> {
  val tokenizer = TokenizerAccessPointService.getInstance().getTokenizer()
  val systemMessages = messages.filter { it.role == LLMChatRole.System }
  var budget = TokenQuota.getHardTokenLimit(TokenQuota.getChatModel()) - TokenQuota.getMessageSoftTokenLimit() -
               systemMessages.sumOf { tokenizer.count(it.toString()) }
  val kept = messages.filter { it.role != LLMChatRole.System }.asReversed().takeWhile { message ->
    budget -= tokenizer.count(message.toString())
    budget >= 0
  }.toSet()
  return messages.filter { it.role == LLMChatRole.System || it in kept }
}
