/*
 * Comparable completion value; Completion.asCompletionItem sets hasNext from its next source.
 */
package com.intellij.ml.llm.completion.inline

data class CompletionItem(
  val text: String,
  val finishOffset: Int,
  val renderOneLine: Boolean,
  val hasNext: Boolean,
)
