/*
 * Runs one endpoint requested by the model and turns the outcome into a reply message for it.
 * `execute` must finish before `llmChatFunctionMessage` or `serialize` is used, because both read
 * the lateinit `result`. `execute` calls the endpoint on the default dispatcher under a timeout.
 * It maps a timeout, any other cancellation, or a thrown exception to an error result, then trims
 * an oversized response to a token limit read from the registry. Equality uses only the function
 * name and argument string, so two calls with the same inputs compare equal.
 */
package com.intellij.ml.llm.core.chat.messages.impl

import ai.grazie.model.llm.chat.v5.LLMChatFunctionMessage
import com.intellij.ml.llm.core.chat.session.ChatSessionStorage
import com.intellij.ml.llm.core.tokenizer.TokenizerAccessPointService
import com.intellij.ml.llm.smartChat.endpoints.SmartChatEndpoint
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.registry.Registry
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

class FunctionCall(
  val smartChatEndpoint: SmartChatEndpoint,
  val functionArguments: String,
) {
  private val functionName: String = smartChatEndpoint.llmFunction.name

  /** Function call result, successful or not. */
  lateinit var result: FunctionCallResult

  /* Message that is being sent to LLM as feedback to a function call request. */
  val llmChatFunctionMessage: LLMChatFunctionMessage get() = LLMChatFunctionMessage(functionName, result.response)

  suspend fun execute(project: Project) {
    return withContext(Dispatchers.Default) {
      // `runCatching` catches cancellation too, so a timeout or outer cancellation becomes an
      // `Error` result instead of propagating.
      result = kotlin.runCatching {
        withTimeout(
          // cancel the endpoint call if it takes longer than 30 seconds
          FUNCTION_CALL_TIMEOUT
        ) {
          smartChatEndpoint.call(functionArguments, project)
        }
      }.getOrElse { exception ->
        if (exception is CancellationException) {
          logger.info("${smartChatEndpoint.llmFunction.name} was cancelled")
          // Checked inside the cancellation branch because a timeout exception is a kind of
          // cancellation; any other cancellation counts as a cancelled session.
          if (exception is TimeoutCancellationException) {
            logger.warn("${smartChatEndpoint.llmFunction.name} ended with timout")
            FunctionCallResult.Error(FunctionCallTimeout())
          }
          else {
            FunctionCallResult.Error(SessionCancelled())
          }
        }
        else {
          logger.error("${smartChatEndpoint.llmFunction.name} threw exception on call: ", exception)
          FunctionCallResult.Error(FunctionThrewException())
        }
      }

      trimResponseIfNeeded()
    }
  }

  private suspend fun trimResponseIfNeeded() {
    val tokenizer = TokenizerAccessPointService.getInstance().getTokenizer()
    val functionResponse = result.response
    logger.info("Function {${smartChatEndpoint.javaClass}} result tokens: ${tokenizer.count(functionResponse)}")
    val responseTokenLimit = Registry.get("llm.smartChat.function.response.token.limit").asInteger()
    // Error results pass through this check too. Example: with a limit of 1000 and a 1500-token
    // response, the result is replaced by a `TrimmedResult` built from the response trimmed to
    // 1000 tokens.
    if (tokenizer.count(functionResponse) > responseTokenLimit) {
      result = FunctionCallResult.TrimmedResult(tokenizer.trim(functionResponse, responseTokenLimit))
      logger.info("Function {${smartChatEndpoint.javaClass}} result is trimmed")
    }
  }

  fun serialize(): ChatSessionStorage.SerializedFunctionCall {
    return ChatSessionStorage.SerializedFunctionCall(
      functionName,
      functionArguments,
      llmChatFunctionMessage,
    )
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false

    other as FunctionCall

    if (functionArguments != other.functionArguments) return false
    if (functionName != other.functionName) return false

    return true
  }

  override fun hashCode(): Int {
    var result = functionArguments.hashCode()
    result = 31 * result + functionName.hashCode()
    return result
  }
}
