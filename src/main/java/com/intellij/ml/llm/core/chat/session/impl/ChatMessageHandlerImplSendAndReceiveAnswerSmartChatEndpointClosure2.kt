/*
 * Acts as the endpoint for a function name the model gave but no known endpoint matched. It reads
 * the shared name on every access, so it always reflects the reference's current value.
 */
package com.intellij.ml.llm.core.chat.session.impl

import ai.grazie.model.llm.chat.function.LLMFunction

import com.intellij.ml.llm.core.chat.messages.impl.FunctionCallResult
import com.intellij.ml.llm.core.chat.messages.impl.FunctionNotFound
import com.intellij.ml.llm.core.chat.session.ChatSessionStorage
import com.intellij.ml.llm.smartChat.endpoints.SmartChatEndpoint
import com.intellij.openapi.project.Project

import java.util.concurrent.atomic.AtomicReference

// Placeholder endpoint for a smart chat function that could not be resolved; calling it always reports "not found".
class ChatMessageHandlerImplSendAndReceiveAnswerSmartChatEndpointClosure2 internal constructor(
  private val smartChatName: AtomicReference<String?>
) : SmartChatEndpoint {
  /**
   * The !! throws if the name is null; its only shown creator checks for a non-null name first.
   */
  override val llmFunction: LLMFunction
    get() = LLMFunction(smartChatName.get()!!)

  /**
   * Ignores the arguments and runs nothing.
   */
  override suspend fun call(serializedArguments: String, project: Project): FunctionCallResult {
    return FunctionCallResult.Error(FunctionNotFound("Failure: function ${smartChatName.get()} not found"))
  }

  override fun getPresentationString(): String = ""

  /**
   * Reports itself as available for any project and source action.
   */
  override suspend fun isAvailable(project: Project, sourceAction: ChatSessionStorage.SourceAction): Boolean {
    return true
  }
}
