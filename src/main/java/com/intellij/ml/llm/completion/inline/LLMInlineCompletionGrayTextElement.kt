/*
 * Gray inline completion text that can mark a position with an ellipsis and collapse line breaks
 * for single-line display; dropping the first character produces a shorter copy.
 */
package com.intellij.ml.llm.completion.inline

import com.intellij.codeInsight.inline.completion.elements.InlineCompletionElement
import com.intellij.codeInsight.inline.completion.elements.InlineCompletionGrayTextElement

class LLMInlineCompletionGrayTextElement(
  override val text: String,
  val finishOffset: Int,
  val provider: InlineCodeCompletionProcess,
  val renderOneLine: Boolean,
  val insertEllipsis: Boolean
) : InlineCompletionElement {

  override fun toPresentable(): InlineCompletionElement.Presentable {
    return object : InlineCompletionGrayTextElement.Presentable(this) {
      override fun getText(): String {
        var res = this@LLMInlineCompletionGrayTextElement.text
        // The ellipsis goes in before the one-line collapse, so finishOffset indexes the raw text
        // and must lie in 0 until length, e.g. "foo()" with offset 4 renders "foo(…)".
        if (insertEllipsis && finishOffset >= 0 && finishOffset < this@LLMInlineCompletionGrayTextElement.text.length) {
          res = res.substring(0, finishOffset) + "…" + res.substring(finishOffset)
        }
        if (renderOneLine) {
          res = res.replace("(\\r\\n|\\r|\\n)\\s*".toRegex(), " ")
        }
        return res
      }
    }
  }

  fun truncateFirstSymbol(): InlineCompletionElement? {
    return if (text.length > 1)
      // The offset shifts down by one to keep pointing at the same character; a negative result
      // later suppresses the ellipsis.
      LLMInlineCompletionGrayTextElement(text.drop(1), finishOffset - 1, provider, renderOneLine, insertEllipsis)
    else null
  }
}
