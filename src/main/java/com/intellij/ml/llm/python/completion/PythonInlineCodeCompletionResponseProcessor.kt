/*
 * Base for Python response processors: it supplies Accumulator as the default stream accumulator,
 * which subclasses can extend, as the inline completion process does.
 */
package com.intellij.ml.llm.python.completion

import com.intellij.ml.llm.completion.inline.Decision
import com.intellij.ml.llm.completion.inline.InlineCodeCompletionContext
import com.intellij.ml.llm.completion.inline.InlineCodeCompletionResponseProcessorBase

abstract class PythonInlineCodeCompletionResponseProcessor(
  context: InlineCodeCompletionContext
) : InlineCodeCompletionResponseProcessorBase(context) {

  override fun createAccumulator(): CharStreamAccumulator {
    return Accumulator()
  }

  /**
   * Open so subclasses can override its checks; fastCheck only delegates to the base.
   */
  protected open class Accumulator : CharStreamAccumulator() {
    private var nestingLevel = 0

    override fun fastCheck(ch: Char): Decision {
      return super.fastCheck(ch)
    }

  }

}
