package com.intellij.ml.llm.smartChat.endpoints

import ai.grazie.model.llm.chat.function.LLMFunction
import com.intellij.ml.llm.core.chat.messages.impl.FunctionCallResult
import com.intellij.ml.llm.core.chat.session.ChatSessionStorage
import com.intellij.openapi.project.Project
import org.jetbrains.annotations.NonNls

/**
 * this is an EP interface. Implement it and register the implementation with com.intellij.smartChatEndpointProvider extension point
 */
interface SmartChatEndpoint {
  /**
   * provide the Grazie function object that will inform the LLM about endpoint's functionality and
   * it's parameters
   */
  val llmFunction: LLMFunction

  /**
   * this function is called to perform the endpoint's job.
   * the [serializedArguments] parameter is never verified and may not be a correct JSON, or a JSON building the parameters, expected by the endpoint.
   * Implementations should tolerate this situation by reporting errors instead of crashing.
   *
   * The [project] argument is the Project corresponding to the current conversation.
   */
  suspend fun call(serializedArguments: String, project: Project): FunctionCallResult

  /**
   * this string is used to notify the user about the endpoint call.
   * e.g. "Lists the endpoints".
   * It should not end on a period
   */
  @NonNls
  fun getPresentationString(): String

  /**
   * Determine if this endpoint should be enabled for the given [sourceAction].
   */
  suspend fun isAvailable(project: Project, sourceAction: ChatSessionStorage.SourceAction): Boolean
}
