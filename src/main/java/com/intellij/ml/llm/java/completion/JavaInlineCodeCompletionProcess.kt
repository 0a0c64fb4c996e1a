/*
 * Base processor for Java inline completion that stops the model's streamed output by balancing
 * braces.
 */
package com.intellij.ml.llm.java.completion

import com.intellij.ml.llm.completion.inline.Decision
import com.intellij.ml.llm.completion.inline.InlineCodeCompletionContext
import com.intellij.ml.llm.completion.inline.InlineCodeCompletionResponseProcessorBase

abstract class JavaInlineCodeCompletionProcess(context: InlineCodeCompletionContext) : InlineCodeCompletionResponseProcessorBase(context) {
  override fun createAccumulator(): CharStreamAccumulator {
    return Accumulator()
  }

  // Stops the stream once the braces close the current block or nest too deeply
  open class Accumulator : CharStreamAccumulator() {
    /**
     * Counts every character fed to this accumulator and is never reset, so each stream needs a
     * fresh accumulator.
     */
    private var nestingLevel = 0
    override fun fastCheck(ch: Char): Decision {
      if (ch == '{') nestingLevel++
      if (ch == '}') nestingLevel--
      if (nestingLevel < 0) return Decision.Finish(Decision.StopReason.BLOCK_BALANCE)
      if (nestingLevel > 2) return Decision.Enough(Decision.StopReason.TOO_NESTED)
      return Decision.CONTINUE
    }
  }
}
