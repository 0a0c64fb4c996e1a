package com.intellij.ml.llm.core.models.openai

import ai.grazie.model.llm.chat.LLMChatRole
import ai.grazie.model.llm.chat.v5.LLMChatFunctionMessage
import ai.grazie.model.llm.chat.v5.LLMChatMessage

import com.intellij.ml.llm.core.grazieAPI.GrazieApiClient

data class AiChatMessage(
  val role: LLMChatRole,
  val content: FormattedString,
  private val functionName: String? = null,
) {

  companion object {
    private val llmChatMessageToMD = mutableMapOf<LLMChatMessage, FormattedString>()

    fun getMarkdownAndRemoveFromMap(msg: LLMChatMessage): FormattedString? {
      // Entries stay in this map until they are removed here, so messages that are never looked up are never released.
      // The map only exists to attach the injections listed in a FormattedString to the LLMChatMessage built from it.
      return llmChatMessageToMD.remove(msg)
    }

    fun create(msg: LLMChatFunctionMessage): AiChatMessage {
      // Keeps the function name so that getLlmChatMessage can pass it back to wrapInChatMessage.
      return AiChatMessage(msg.role, FormattedString(msg.content), msg.functionName)
    }
  }

  constructor (role: LLMChatRole, content: String, functionName: String? =null) : this(role, FormattedString(content), functionName)

  fun getLlmChatMessage(): LLMChatMessage {
    val result = if (!content.hasInjections()) {
      GrazieApiClient.wrapInChatMessage(role, content.toString(), functionName)
    }
    else {
      // toString() yields content.toString(), so the message text matches the branch without
      // injections.
      val msg = GrazieApiClient.wrapInChatMessage(role, toString(), functionName)
      // Only messages whose content has injections are stored, so getMarkdownAndRemoveFromMap
      // returns null for all others; each call adds a new entry.
      llmChatMessageToMD[msg] = content
      msg
    }
    return result
  }

  override fun toString(): String {
    return content.toString()
  }
}
