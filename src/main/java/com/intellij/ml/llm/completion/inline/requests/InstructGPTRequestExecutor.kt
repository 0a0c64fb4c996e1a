/*
 * Sends a completion request to the InstructGPT profile through the Grazie client and wraps the
 * streamed characters as a response body. The prompt is built from the request's declarations and
 * code prefix, and the code suffix is sent separately.
 */
package com.intellij.ml.llm.completion.inline.requests

import ai.grazie.llm.provider.openai.profile.OpenAILLMProfile
import com.intellij.ml.llm.completion.inline.CharSuspendingIterator
import com.intellij.ml.llm.completion.inline.Decision.DeclineReason
import com.intellij.ml.llm.core.grazieAPI.GrazieApiClientImpl

internal class InstructGPTRequestExecutor : CompletionRequestExecutorBase() {
  /**
   * The client is requested with optional and unlimited set to true; if the client, its llm() or
   * the completion is null, the chain falls through to an EXCEPTION decline.
   */
  protected override suspend fun executeRequest(request: CompletionRequest): CompletionResponse =
    GrazieApiClientImpl.grazieClient(request.project, optional = true, unlimited = true)
      ?.llm()
      ?.complete(formatPrompt(request.data), OpenAILLMProfile.Completion.InstructGPT.id, suffix = request.data.context.suffix.toString())
      ?.asCharIteratorWithLogging()
      ?.let(::responseFrom)
    ?: CompletionResponse(DeclineReason.EXCEPTION, null)

  private fun responseFrom(iterator: CharSuspendingIterator) = CompletionResponse(null, ResponseBody(iterator))

  fun formatPrompt(instructions: CompletionRequestData): String {
    // With no attachments this is empty, leaving a blank line under "Consider the following
    // declarations:". Otherwise it is the preamble, then each attachment formatted by
    // ChatRequestExecutor.format with no separator, then a newline.
    val declarations = if (instructions.attachments.isEmpty()) ""
    else "${instructions.declarationsPreamble}\n" +
         instructions.attachments.joinToString("") { ChatRequestExecutor.format(it) } +
         "\n"

    // trimMargin removes the indentation and the leading '|' from each line.
    return """
      |You are a rock-star ${instructions.context.language} developer.
      |Consider the following declarations:
      |$declarations
      |
      |Don't generate any other text or explanation.
      |Answer in the format:
      |CODE_TO_INSERT:
      |```${instructions.context.language}
      |<code>
      |```
      |
      |Prefix:
      |${instructions.context.prefix}
    """.trimMargin()
  }
}
