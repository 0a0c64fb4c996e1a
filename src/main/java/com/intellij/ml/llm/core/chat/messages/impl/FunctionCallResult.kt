/*
 * Outcome of a function call. Each variant fixes the response string sent to the model: errors use
 * their text, and trimmed output gets a truncation notice in front.
 */
package com.intellij.ml.llm.core.chat.messages.impl

sealed class FunctionCallResult(open val response: String) {
  data class Success(override val response: String) : FunctionCallResult(response)
  data class Error(val error: FunctionCallError) : FunctionCallResult(error.text)
  data class TrimmedResult(val trimmedResponse: String) :
    FunctionCallResult("Function call result is too big and it was truncated. \n$trimmedResponse")
}
