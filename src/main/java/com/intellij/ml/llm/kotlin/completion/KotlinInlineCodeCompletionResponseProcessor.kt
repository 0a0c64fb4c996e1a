/*
 * Gives Kotlin response processors an accumulator that stops a streamed answer by brace balance.
 * Each character updates a nesting counter, and a closing brace without an opener finishes the
 * stream.
 */
package com.intellij.ml.llm.kotlin.completion

import com.intellij.ml.llm.completion.inline.Decision
import com.intellij.ml.llm.completion.inline.InlineCodeCompletionContext
import com.intellij.ml.llm.completion.inline.InlineCodeCompletionResponseProcessorBase

abstract class KotlinInlineCodeCompletionResponseProcessor(context: InlineCodeCompletionContext
) : InlineCodeCompletionResponseProcessorBase(context) {
  override fun createAccumulator(): CharStreamAccumulator = Accumulator()

  open class Accumulator : CharStreamAccumulator() {
    // Kept per accumulator instance and never reset here.
    private var nestingLevel: Int = 0
    override fun fastCheck(ch: Char): Decision {
      if (ch == '{') nestingLevel += 1
      if (ch == '}') nestingLevel -= 1
      // E.g. an answer starting with "}" drops the count to -1 and finishes; a fifth unclosed "{"
      // raises it to 5 and reports TOO_NESTED.
      if (nestingLevel < 0) return Decision.Finish(Decision.StopReason.BLOCK_BALANCE)
      if (nestingLevel > 4) return Decision.Enough(Decision.StopReason.TOO_NESTED)
      return super.fastCheck(ch)
    }
  }
}
