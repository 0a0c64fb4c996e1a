package com.intellij.ml.llm.core.models

import ai.grazie.model.llm.chat.LLMChatRole
import ai.grazie.model.llm.prompt.LLMPromptID
import com.intellij.ml.llm.core.models.grazie.GrazieChatRequest
import com.intellij.ml.llm.core.models.openai.AiChatMessage
import com.intellij.ml.llm.core.models.requestResponse.LLMBaseRequest
import com.intellij.ml.llm.core.models.requestResponse.LLMBaseResponse
import com.intellij.ml.llm.core.models.requestResponse.LLMStreamingRequestConsumer
import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlin.coroutines.cancellation.CancellationException

/**
 * The chat of a one-off request: the system prompt first when it is not empty, then [userMessage].
 */
fun customCompletionChat(userMessage: AiChatMessage, systemPrompt: String = ""): List<AiChatMessage> =
  listOfNotNull(if (systemPrompt.isEmpty()) null else AiChatMessage(LLMChatRole.System, systemPrompt), userMessage)

/**
 * Sends [userPrompt] (after [systemPrompt] when it is not empty) under [promptId]; [sentListener] is told the request
 * before it goes. With a [consumer] the answer streams into it piece by piece and null is returned, and a failed request
 * is passed to its handleException; without one the whole answer is returned. No answer (the service refused the
 * request) gives null.
 */
suspend fun sendCustomChatRequest(project: Project,
                                  promptId: LLMPromptID,
                                  userPrompt: String,
                                  systemPrompt: String,
                                  sentListener: (LLMBaseRequest<*>) -> Unit = {},
                                  consumer: LLMStreamingRequestConsumer? = null): LLMBaseResponse? {
  val chat = customCompletionChat(AiChatMessage(LLMChatRole.User, userPrompt), systemPrompt).toGrazieChat()
  val request = GrazieChatRequest(project, promptId, consumer, CoroutineScope(Dispatchers.Default), chat)
  sentListener(request)
  return try {
    request.send()
  }
  catch (e: CancellationException) {
    throw e
  }
  catch (e: Exception) {
    if (consumer == null) throw e
    consumer.handleException(e)
    null
  }
}
