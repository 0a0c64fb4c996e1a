/*
 * Holds the text pieces and code snippets that executors turn into a model prompt.
 */
package com.intellij.ml.llm.completion.inline.requests

data class CompletionRequestData(
  val declarationsPreamble: String,
  val prompt: String,
  val instructions: String,
  val context: CompletionPointSnippet,
  val attachments: List<Snippet>
)
