/*
 * Turns a completion request into a chat prompt, gets a streamed reply (mocked or real), and reads
 * it character by character to decide whether to insert code and which code. executeRequest gets a
 * character iterator from getResponseChars, optionally scans it for a SHOULD_INSERT_CODE YES/NO
 * answer, and then hands the same iterator to extractCodeResponse. Because one iterator is
 * consumed in order, the answer has to appear before the code block. Each failure path returns a
 * CompletionResponse that has a decline reason and no body; subclasses only supply getResponse.
 */
package com.intellij.ml.llm.completion.inline.requests

import com.intellij.ml.llm.completion.inline.CharSuspendingIterator
import com.intellij.ml.llm.completion.inline.Decision
import com.intellij.ml.llm.completion.inline.getAccumulatedText
import com.intellij.ml.llm.completion.inline.stopAt
import com.intellij.openapi.project.Project
import com.intellij.ml.llm.completion.inline.requests.Matcher.Companion.advanceUntilMatch
import com.intellij.ml.llm.completion.inline.requests.Matcher.Companion.toMatcher
import dk.brics.automaton.RegExp
import kotlin.coroutines.coroutineContext
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import com.intellij.ml.llm.completion.inline.accumulate
import com.intellij.ml.llm.completion.inline.asCharIterator
import com.intellij.openapi.diagnostic.Logger
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onCompletion

internal abstract class ChatRequestExecutor : CompletionRequestExecutorBase() {

  override suspend fun executeRequest(request: CompletionRequest): CompletionResponse? {
    // A null iterator means no reply flow was produced at all, and that case is reported as
    // LLM_DID_NOT_RESPOND.
    val chars = getResponseChars(request, request.optional, coroutineContext)
                ?: return CompletionResponse(Decision.DeclineReason.LLM_DID_NOT_RESPOND, null)
    if (request.optional) {
      val yes = RegExp(".*SHOULD_INSERT_CODE:<whitespace>*YES").toMatcher()
      val no = RegExp(".*SHOULD_INSERT_CODE:<whitespace>*NO").toMatcher()
      // Both matchers step over the same characters through multiplex; a false result means the
      // stream ran out before either answer pattern was accepted.
      chars.advanceUntilMatch(Matcher.multiplex(yes, no)).also { answered ->
        if (!answered) {
          logger.info("No answer found:\n" + chars.getAccumulatedText())
          return CompletionResponse(Decision.DeclineReason.LLM_RESPONSE_HAS_NO_ANSWER, null)
        }
        // The no matcher's state tells the two answers apart; on YES, control falls through with
        // the iterator positioned just past the answer.
        if (no.isAccepted()) {
          logger.info("LLM answered NO:\n" + chars.getAccumulatedText())
          return CompletionResponse(Decision.DeclineReason.LLM_DECISION, null)
        }
      }
    }

    return extractCodeResponse(chars)
  }

  private suspend fun extractCodeResponse(chars: CharSuspendingIterator): CompletionResponse {
    // The pattern also takes in the rest of the opening fence line, language tag and newline
    // included, so the collected code starts on the next line.
    val codeToInsert = RegExp(".*CODE_TO_INSERT:<whitespace>*```.*\n").toMatcher()
    if (!chars.advanceUntilMatch(codeToInsert)) {
      logger.info("No code found:\n" + chars.getAccumulatedText())
      return CompletionResponse(Decision.DeclineReason.LLM_RESPONSE_HAS_NO_CODE, null)
    }
    val codeFinish = RegExp(".*```").toMatcher()
    // stopAt gets a three-character look-ahead, the length of the closing fence that codeFinish
    // steps through.
    val code = chars.stopAt(lookAheadSize = 3, codeFinish::step)
    return CompletionResponse(null, ResponseBody(code))
  }


  private suspend fun getResponseChars(request: CompletionRequest, optional: Boolean, coroutineContext: CoroutineContext): CharSuspendingIterator? {
    val prompt = formatPrompt(request.data, optional)
    // A null flow from getResponseOrMock propagates as a null iterator.
    return request.project.getResponseOrMock(prompt)?.asCharIteratorWithLogging()
  }

  private suspend fun Project.getResponseOrMock(prompt: Prompt): Flow<String>? {
    // A mock response, when one is set, is used instead of calling getResponse.
    LLMInlineCompletionProviderMocking.getMockResponse()?.let {
      // an empty mock response stands for no response at all
      return if (it.isEmpty()) null else flowOf(it)
    }
    return getResponse(this, prompt)?.also {
      logger.info("Response: $it")
    }
  }

  abstract protected suspend fun getResponse(project: Project, prompt: Prompt): Flow<String>?

  data class Prompt(val system: String, val prompt: String)

  companion object {
    // Returns an empty string when flag is false, which drops the prompt lines meant only for
    // optional requests.
    fun String.onlyIf(flag: Boolean) = if (flag) this else ""

    fun Snippet.format(): String {
      return "```${language}\n$code```\n"
    }

    fun CompletionPointSnippet.format(): String {
      return "```${language}\n$prefix$placeholder$suffix```\n"
    }

    // With optional false, neither SHOULD_INSERT_CODE line is added, so the requested format
    // starts at CODE_TO_INSERT; each instruction line gets a "* " prefix, so "a\nb" becomes "*
    // a\n* b".
    fun formatPrompt(instructions: CompletionRequestData, optional: Boolean): Prompt {
      // With no attachments the section is empty; otherwise the preamble comes first, followed by
      // each attachment as a fenced block.
      val declarations =
        if (instructions.attachments.isEmpty()) ""
        else instructions.declarationsPreamble + "\n" + instructions.attachments.joinToString("") { it.format() } + "\n"
      return Prompt(
        system = "You are a rock-star ${instructions.context.language} developer.",
        prompt = declarations + instructions.prompt + "\n\n" +
                 "* Answer SHOULD_INSERT_CODE:YES or SHOULD_INSERT_CODE:NO\n".onlyIf(optional) +
                 instructions.instructions.lines().joinToString("\n") { "* $it" } +
                 "\n* Don't generate any other text or explanation\n\n\nAnswer in the format:\n" +
                 "SHOULD_INSERT_CODE: <yes_or_no>\n".onlyIf(optional) + "CODE_TO_INSERT:\n```" +
                 instructions.context.language + "\n<code>\n```\n\nHere is the original code:\n" +
                 instructions.context.format()
      )
    }
  }
}

/**
 * Logs each chunk and wraps the iterator with accumulate, so getAccumulatedText can return the
 * consumed text for the decline logs.
 */
suspend fun Flow<String>.asCharIteratorWithLogging(): CharSuspendingIterator {
  return this
    .map { chunk ->
      logger.info("Chunk: `${chunk}`")
      chunk
    }
    .onCompletion { logger.info("No more chunks") }
    // peek waits for the first chunk before the iterator is handed out
    .asCharIterator().accumulate().also { it.peek() }
}

