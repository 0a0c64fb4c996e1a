/*
 * Renders injected values as Markdown, trying registered loggers in registration order before
 * built-in ChatContext and Stacktrace handling and a toString fallback; registrations live in
 * companion state shared by all callers.
 */
package com.intellij.ml.llm.core.models.openai

import com.intellij.ml.llm.core.chat.session.ChatContext
import com.intellij.ml.llm.core.chat.session.ChatContextMarkdownLogger
import com.intellij.ml.llm.core.promptlog.Stacktrace
import com.intellij.ml.llm.core.promptlog.StacktraceMarkdownLogger

class Markdown {
  companion object {
    private val loggers = mutableListOf<MarkdownLogger<Any>>()
    private val chatContextLogger = ChatContextMarkdownLogger()
    private val stacktraceLogger = StacktraceMarkdownLogger()

    fun getMarkdown(item: Any): String {
      for (logger in loggers) {
        if (logger.isSupported(item)) {
          return logger.toMarkdown(item)
        }
      }
      return when (item) {
        is ChatContext -> chatContextLogger.toMarkdown(item)
        is Stacktrace -> stacktraceLogger.toMarkdown(item)
        else -> item.toString()
      }
    }

    fun registerLogger(logger: MarkdownLogger<*>) {
      // The cast is unchecked; getMarkdown passes an item to a logger only after its isSupported
      // accepts it.
      loggers.add(logger as MarkdownLogger<Any>)
    }
  }
}
