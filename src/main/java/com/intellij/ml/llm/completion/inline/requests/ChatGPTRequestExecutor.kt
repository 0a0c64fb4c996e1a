/*
 * Sends an inline-completion prompt to a Grazie-hosted ChatGPT profile as a two-message chat and
 * streams back the text of each response chunk.
 */
package com.intellij.ml.llm.completion.inline.requests

import ai.grazie.model.llm.chat.v5.LLMChat
import ai.grazie.model.llm.parameters.LLMParameters
import ai.grazie.model.llm.profile.OpenAIProfileIDs
import ai.grazie.utils.attributes.Attributes
import com.intellij.ml.llm.core.COMPLETION_INLINE_PROMPT_ID
import com.intellij.ml.llm.core.grazieAPI.sendGrazieChatRequest
import com.intellij.ml.llm.core.tokenizer.TokenizerAccessPointService
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map


internal class ChatGPTRequestExecutor : ChatRequestExecutor() {

  override suspend fun getResponse(project: Project, prompt: Prompt): Flow<String>? {
    val tokenizer = TokenizerAccessPointService.getInstance().getTokenizer()
    // Token limits are checked with logger assertions, which report an oversized system or user
    // prompt but do not stop the request.
    logger.assertTrue(tokenizer.count(prompt.system) < 100)
    logger.assertTrue(tokenizer.count(prompt.prompt) < 2200)

    val chat = LLMChat.build {
      system(prompt.system)
      user(prompt.prompt)
    }

    // Temperature 0.0 asks for the least random output; a null request result passes through as
    // null, otherwise each chunk is reduced to its content string.
    return sendGrazieChatRequest(project, COMPLETION_INLINE_PROMPT_ID, chat, OpenAIProfileIDs.Chat.chatGPT, true,
                                 Attributes().put(LLMParameters.Temperature, Attributes.Value.Double(0.0)))?.map { it.content }
  }

}
