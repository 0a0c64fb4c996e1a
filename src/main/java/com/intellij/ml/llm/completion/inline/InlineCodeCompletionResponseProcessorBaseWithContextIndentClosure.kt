package com.intellij.ml.llm.completion.inline

/**
 * Re-indents continuation lines: line 0 stays as is and every later line gets the context indent.
 */
internal class InlineCodeCompletionResponseProcessorBaseWithContextIndentClosure(private val contextIndent: String) : (Int, String) -> String {
  override operator fun invoke(index: Int, line: String): String {
    return if (index == 0) line else contextIndent + line
  }
}
