/*
 * Builds the model prompt for one chat turn and streams the reply back through a callback. The
 * session context goes first as a system message. Each history message is preceded by its own
 * function-call messages and has any visible attachments appended to its text. Calls executed in
 * this turn go last. The list may then be trimmed to a token limit, which marks the session as
 * over the limit. It is converted to the Grazie chat format, logged for budget statistics and
 * sent. Each streamed chunk is handed to the consumer in order.
 */
package com.intellij.ml.llm.core.chat.services

import ai.grazie.model.llm.chat.LLMChatRole
import ai.grazie.model.llm.data.stream.LLMStreamData
import ai.grazie.utils.attributes.Attributes

import com.intellij.ml.llm.core.getChatPromptId
import com.intellij.ml.llm.core.chat.messages.ChatMessage
import com.intellij.ml.llm.core.chat.messages.visibleAttachments
import com.intellij.ml.llm.core.chat.messages.impl.FunctionCall
import com.intellij.ml.llm.core.chat.session.ChatSession
import com.intellij.ml.llm.core.grazieAPI.sendGrazieChatRequest
import com.intellij.ml.llm.core.models.toGrazieChat
import com.intellij.ml.llm.core.models.openai.AiChatMessage
import com.intellij.ml.llm.core.models.openai.FormattedString
import com.intellij.ml.llm.core.models.openai.injectItem
import com.intellij.ml.llm.core.models.openai.injectItems
import com.intellij.ml.llm.core.statistics.fus.AIFeatureBudgetStatistics
import com.intellij.ml.llm.core.tokenizer.TokenQuota
import com.intellij.openapi.util.registry.Registry

internal suspend fun AIRequestService.sendMessageRequest(
  chatSession: ChatSession,
  messages: List<ChatMessage>,
  executedFunctionCalls: List<FunctionCall>,
  additionalAttributes: Attributes,
  consumer: suspend (LLMStreamData) -> Unit,
) {
  val aiMessages = mutableListOf<AiChatMessage>()
  val context = chatSession.context

  if (context != null) {
    // The context is passed as an injected item filling a single placeholder, not concatenated
    // into the template text.
    aiMessages.add(AiChatMessage(LLMChatRole.System, "{0}".injectItem(context)))
  }
  for (message in messages) {
    // A message's function-call messages are emitted before its own text, so the model sees the
    // calls ahead of the reply that followed them.
    for (functionCall in message.functionCalls) {
      aiMessages.add(AiChatMessage.create(functionCall.llmChatFunctionMessage))
    }
    val chatAttachments = message.visibleAttachments()

    // With no visible attachments the message text is sent unchanged.
    val content = if (chatAttachments.isEmpty()) message.formattedText
    else {
      // There is one placeholder line per attachment index, so two attachments give placeholders
      // for indices 0 and 1 joined by a newline.
      val attachmentsPlaceholder = chatAttachments.indices.joinToString("\n", transform = FormattedString.indexPlaceholder)
      // injectItems fills each placeholder with the matching attachment rendered by
      // chatHistoryAttachmentCapture. The resulting block is appended after the message's own
      // text.
      val formattedText = "\n              \n                Don't mention code from attachments unless it's needed\n                Related information and code that may be helpful:\n                $attachmentsPlaceholder".injectItems(
        chatAttachments,
        { AIPromptService.chatHistoryAttachmentCapture(it) }
      )
      message.formattedText + formattedText
    }
    aiMessages.add(AiChatMessage(role = message.author.toLLMChatRole(), content = content))
  }
  // Calls executed in the current turn come after all history, so their results are the last thing
  // the model reads.
  for (functionCall in executedFunctionCalls) {
    aiMessages.add(AiChatMessage.create(functionCall.llmChatFunctionMessage))
  }

  // Trimming happens only when the registry flag is on; otherwise the full list is sent whatever
  // its size.
  val filteredMessages = if (Registry.`is`("llm.long.chat.window")) getMessagesWithinTokenLimit(aiMessages, additionalAttributes) else aiMessages
  // A shorter list is the only sign that messages were dropped. The flag is set here but never
  // cleared.
  if (filteredMessages.size != aiMessages.size) {
    chatSession.isOverTokenLimit = true
  }

  val grazieMessages = filteredMessages.toGrazieChat()
  val project = project
  // Budget is logged for the messages actually sent, after any trimming.
  AIFeatureBudgetStatistics.logFeatureBudgetSent(project, AIFeatureBudgetStatistics.AIAssistantChat, grazieMessages)
  val sourceAction = chatSession.statisticData.sourceAction
  // A null stream ends the request quietly, and the consumer is never called.
  val grazieStream = sendGrazieChatRequest(
    project = project,
    promptId = getChatPromptId(sourceAction),
    llmChat = grazieMessages,
    model = TokenQuota.getChatModel(),
    requestParameters = additionalAttributes
  ) ?: return
  // collect suspends until the stream completes, calling the consumer once per chunk in arrival
  // order.
  grazieStream.collect(consumer)
}
