/*
 * Base reply processor for PHP inline completion. It passes text through unchanged and stops the
 * streamed reply by brace nesting.
 */
package com.intellij.php.llm.completion

import com.intellij.ml.llm.completion.inline.Decision
import com.intellij.ml.llm.completion.inline.InlineCodeCompletionContext
import com.intellij.ml.llm.completion.inline.InlineCodeCompletionResponseProcessorBase

open class PhpInlineCodeCompletionResponseProcessor(context: InlineCodeCompletionContext) :
  InlineCodeCompletionResponseProcessorBase(context) {
  /**
   * Returned as is; the subclasses in the block and class processes reformat in
   * postProcessSuggestion instead.
   */
  override fun reformatResult(code: String): String {
    return code
  }

  override fun createAccumulator(): CharStreamAccumulator {
    return object : CharStreamAccumulator() {
      /**
       * Kept per accumulator, so each streamed reply starts from zero.
       */
      private var nestingLevel = 0

      override fun fastCheck(ch: Char): Decision {
        if (ch == '{') {
          nestingLevel++
        }
        if (ch == '}') {
          nestingLevel--

        }
        // A closing brace with no opening brace in the reply closes the surrounding block. For
        // example, "x(); }" reaches -1 and the stream finishes.
        if (nestingLevel < 0) return Decision.Finish(Decision.StopReason.BLOCK_BALANCE)
        // Nesting deeper than four levels cuts the reply short as too nested.
        if (nestingLevel > 4) return Decision.Enough(Decision.StopReason.TOO_NESTED)
        return super.fastCheck(ch)
      }
    }
  }

  override fun postProcessSuggestion(code: String): ProcessingResult {
    return ProcessingResult.Processed(code)
  }

}
