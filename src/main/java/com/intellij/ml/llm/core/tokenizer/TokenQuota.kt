/*
 * Maps chat model profiles to token limits and checks whole chats against them. The model comes
 * from the llm.chat.model registry option, and the soft per-message limit is a quarter of its hard
 * limit. isTokenLimitExceeded reports by throwing, not by returning a value.
 */
package com.intellij.ml.llm.core.tokenizer

import ai.grazie.model.llm.chat.v5.LLMChat
import ai.grazie.model.llm.profile.LLMProfileID
import ai.grazie.model.llm.profile.OpenAIProfileIDs
import com.intellij.openapi.util.registry.Registry

object TokenQuota {
  /**
   * Only the three listed OpenAI chat profiles have limits; any other id throws
   * IllegalArgumentException.
   */
  fun getHardTokenLimit(id: LLMProfileID): Int {
    return when (id) {
      OpenAIProfileIDs.Chat.GPT4 -> 8000
      OpenAIProfileIDs.Chat.ChatGPT -> 4000
      OpenAIProfileIDs.Chat.ChatGPT16k -> 16000
      else -> throw IllegalArgumentException("Unknown token limit for mode: ${id.id}")
    }
  }

  fun getMessageSoftTokenLimit(): Int {
    // For example ChatGPT gives 4000 / 4 = 1000 tokens; integer division rounds down.
    return getHardTokenLimit(getChatModel()) / 4
  }

  /**
   * Converts registry option to LLMProfileID
   */
  fun getChatModel(): LLMProfileID {
    val chatableProfiles = OpenAIProfileIDs.Chat.all
    val selectedModel = Registry.get("llm.chat.model").selectedOption
    // Throws NullPointerException if the registry option matches no chat profile id.
    return chatableProfiles.find { it.id == selectedModel }!!
  }

  suspend fun isTokenLimitExceeded(chat: LLMChat, llmProfileId: LLMProfileID) {
    val service = TokenizerAccessPointService.getInstance()
    val encoder = service.getTokenizer()
    var messageTokensCount = 0
    for (message in chat.messages) {
      // Null content is treated as an empty string.
      val content = message.content ?: ""
      messageTokensCount += encoder.count(content)
    }

    // Only a count strictly above the limit throws; exactly 8000 tokens for GPT4 passes.
    if (messageTokensCount > getHardTokenLimit(llmProfileId)) {
      throw TokenLimitExceededException("Chat exceeds token limit for given model")
    }
  }
}
