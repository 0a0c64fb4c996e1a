/*
 * Sends an inline-completion prompt to the chat service as one user message, with the given
 * profile and the inline-completion prompt id, and returns the streamed reply as its content
 * strings.
 */
package com.intellij.ml.llm.completion.inline.requests

import ai.grazie.model.llm.chat.v5.LLMChat
import ai.grazie.model.llm.profile.LLMProfileID
import com.intellij.ml.llm.core.COMPLETION_INLINE_PROMPT_ID
import com.intellij.ml.llm.core.grazieAPI.sendGrazieChatRequest
import com.intellij.ml.llm.core.tokenizer.TokenizerAccessPointService
import com.intellij.openapi.project.Project
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

internal class ChatBisonRequestExecutor(val profile: LLMProfileID) : ChatRequestExecutor() {
  override suspend fun getResponse(project: Project, prompt: Prompt): Flow<String>? {
    val tokenizer = TokenizerAccessPointService.getInstance().getTokenizer()

    val promptId = COMPLETION_INLINE_PROMPT_ID

    // The prompt's token count must stay below 2100; this is checked through the file-level
    // logger.
    logger.assertTrue(tokenizer.count(prompt.prompt) < 2100)
    val grazieRequest1 = LLMChat.build {
      user(prompt.prompt)
    }

    // A null result from the request passes through as null.
    return sendGrazieChatRequest(
      project,
      promptId,
      grazieRequest1,
      profile,
      askForAuthentication = true
    )?.map { it.content }
  }
}
