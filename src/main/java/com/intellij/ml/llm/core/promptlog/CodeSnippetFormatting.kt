/*
 * Rendering modes read by CodeSnippet.toString and CodeSnippetMarkdownLogger.
 */
package com.intellij.ml.llm.core.promptlog

enum class CodeSnippetFormatting {
  AUTO,
  NONE,
  ADD_BACKTICKS,
  ADD_BACKTICKS_LANGUAGE
}
