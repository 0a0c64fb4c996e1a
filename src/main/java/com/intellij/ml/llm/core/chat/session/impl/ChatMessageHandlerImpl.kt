/*
 * Runs one chat answer that can include a loop of LLM function calls. serveAnswerMessage asks for
 * an answer. Whenever the streamed reply names a function, it resolves that function to an
 * endpoint, either executes it or records an error, logs it, adds it to the message's call list
 * and asks again with every call made so far. sendAndReceiveAnswer streams plain text into the
 * answer message and gathers the function-call chunks. createSmartChatAttributes sends the
 * endpoints' function descriptions as a JSON parameter. The answer message must be a
 * SimpleCompletableMessage, and createAnswerMessage always returns one.
 */
package com.intellij.ml.llm.core.chat.session.impl

import com.intellij.ml.llm.core.chat.messages.impl.FunctionCallResult
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.logger
import ai.grazie.model.llm.data.stream.LLMStreamFunctionCall
import ai.grazie.model.llm.parameters.LLMParameters
import ai.grazie.utils.attributes.Attributes
import ai.grazie.utils.json.JSON
import com.intellij.ml.llm.core.chat.messages.CompletableMessage
import com.intellij.ml.llm.core.chat.messages.ReadyState
import com.intellij.ml.llm.core.chat.messages.impl.FunctionAlreadyCalled
import com.intellij.ml.llm.core.chat.messages.impl.FunctionCall
import com.intellij.ml.llm.core.chat.messages.impl.MaxConsecutiveCallsReached
import com.intellij.ml.llm.core.chat.messages.impl.SimpleCompletableMessage
import com.intellij.ml.llm.core.chat.messages.impl.UserMessage
import com.intellij.ml.llm.core.chat.services.AIRequestService
import com.intellij.ml.llm.core.chat.session.ChatKind
import com.intellij.ml.llm.core.chat.session.ChatMessageHandler
import com.intellij.ml.llm.core.chat.session.ChatSession
import com.intellij.ml.llm.core.statistics.fus.AIAssistantChatEventLogger
import com.intellij.ml.llm.smartChat.endpoints.SmartChatEndpoint
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.registry.Registry
import java.util.concurrent.atomic.AtomicReference

val logger: Logger = logger<FunctionCallResult>()

internal object ChatMessageHandlerImpl : ChatMessageHandler {

  // Accepts every project and chat kind.
  override fun isApplicable(project: Project, kind: ChatKind): Boolean = true

  override fun createAnswerMessage(project: Project,
                                   chat: ChatSession,
                                   userMessage: UserMessage,
                                   kind: ChatKind): CompletableMessage {
    return SimpleCompletableMessage(chat)
  }

  override suspend fun serveAnswerMessage(project: Project,
                                          chat: ChatSession,
                                          answerMessage: CompletableMessage,
                                          smartChatEndpoints: List<SmartChatEndpoint>) {
    // Holds the calls made for this answer; a repeat is found by set membership, so it relies on
    // how FunctionCall defines equality.
    val calledConsecutiveFunctionCalls = LinkedHashSet<FunctionCall>()
    // The cast throws ClassCastException for any other message type; the first request already
    // carries the message's existing call list.
    var functionCall: FunctionCall? =
      sendAndReceiveAnswer(project, chat, answerMessage, smartChatEndpoints, (answerMessage as SimpleCompletableMessage).functionCalls)

    // Read once per answer, so a registry change takes effect only on the next answer.
    val maxAllowedConsecutiveCalls = Registry.get("llm.smartChat.maxAllowedConsecutiveFunctionCall").asInteger()

    var functionCallTries = 0
    while (functionCall != null) {
      functionCallTries++
      answerMessage.callingFunction(functionCall.smartChatEndpoint.getPresentationString())

      when {
        // The counter rises before this check, so with a limit of N the first N calls may run
        // and any further call gets this error instead.
        functionCallTries > maxAllowedConsecutiveCalls -> {
          functionCall.result = FunctionCallResult.Error(MaxConsecutiveCallsReached())
        }

        // A call equal to an earlier one in this loop is not executed again; the error becomes its
        // result and goes back to the model with the next request.
        functionCall in calledConsecutiveFunctionCalls -> {
          functionCall.result = FunctionCallResult.Error(FunctionAlreadyCalled())
        }

        else -> {
          functionCall.execute(project)
        }
      }

      AIAssistantChatEventLogger.logFunctionCalled(project, chat, functionCall)

      // The call is added even when it failed, so the next request reports its error result to the
      // model.
      answerMessage.functionCalls.add(functionCall)
      calledConsecutiveFunctionCalls.add(functionCall)

      // The loop stops only when a reply names no function; past the limit, each new call still
      // triggers another request, with an error result.
      functionCall = sendAndReceiveAnswer(
        project, chat, answerMessage, smartChatEndpoints, answerMessage.functionCalls,
      )
    }
  }

  private suspend fun sendAndReceiveAnswer(project: Project,
                                           chat: ChatSession,
                                           answerMessage: CompletableMessage,
                                           smartChatEndpoints: List<SmartChatEndpoint>,
                                           executedFunctionCalls: List<FunctionCall>): FunctionCall? {
    answerMessage as SimpleCompletableMessage
    // Keeps ready messages, then drops the last one only if all are ready, since take uses the
    // full count: with 5 messages of which 4 are ready, all 4 stay.
    val messageHistory = chat.messages
      .filter { it.state is ReadyState }
      .take(chat.messages.size - 1)
    // A reference because the streaming callback sets it and an unmatched endpoint keeps reading
    // it later.
    val smartChatName = AtomicReference<String?>(null)
    var smartChatContent = ""
    val attributes = createSmartChatAttributes(smartChatEndpoints)
    project.service<AIRequestService>()
      .sendMessage(
        chat,
        messageHistory,
        attributes,
        executedFunctionCalls,
      ) { llmData ->
        if (llmData is LLMStreamFunctionCall) {
          // Argument text arrives in pieces and is joined in arrival order.
          smartChatContent += llmData.content

          // Chunks without a name leave it unchanged; the last non-null name wins.
          llmData.name?.let {
            smartChatName.set(it)
          }
        }
        else {
          answerMessage.appendText(llmData.content)
        }
      }

    // Without a name, any collected argument text is discarded and the answer ends as plain text.
    if (smartChatName.get() == null) return null

    // Unknown function names still produce a call, backed by a stand-in endpoint
    val smartChatEndpoint = smartChatEndpoints.find { it.llmFunction.name == smartChatName.get() }
                            ?: ChatMessageHandlerImplSendAndReceiveAnswerSmartChatEndpointClosure2(smartChatName)
    return FunctionCall(smartChatEndpoint, smartChatContent)
  }

  private fun createSmartChatAttributes(smartChatEndpoints: List<SmartChatEndpoint>): Attributes {
    // With no endpoints, no functions parameter is sent at all.
    if (smartChatEndpoints.isEmpty()) {
      return Attributes()
    }

    val functions = smartChatEndpoints.map(SmartChatEndpoint::llmFunction)
    return Attributes().put(
      LLMParameters.Functions,
      Attributes.Value.Json(JSON.Default.string(functions)),
    )
  }
}
