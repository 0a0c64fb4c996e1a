/*
 * Renders a stacktrace item as a fenced markdown code block.
 */
package com.intellij.ml.llm.core.promptlog

import com.intellij.ml.llm.core.models.openai.MarkdownLogger

class StacktraceMarkdownLogger : MarkdownLogger<Stacktrace> {
  override fun toMarkdown(item: Stacktrace): String = buildString {
    append("```\n")
    // Leading newlines are removed but leading spaces are kept, so the first line keeps its
    // indentation.
    append(item.text.trimEnd().trimStart('\n'))
    append("\n```")
  }

  override fun isSupported(item: Any): Boolean {
    return item is Stacktrace
  }
}
