/*
 * Immutable value holding the text before and after a completion point, plus a placeholder, a
 * language and a file name.
 */
package com.intellij.ml.llm.completion.inline.requests

data class CompletionPointSnippet(
  val prefix: CharSequence,
  val suffix: CharSequence,
  val placeholder: String,
  val language: String,
  val fileName: String
)
