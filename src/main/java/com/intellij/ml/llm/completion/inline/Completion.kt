/*
 * Holds completion text and rendering data; asCompletionItem turns the next source into a hasNext
 * flag.
 */
package com.intellij.ml.llm.completion.inline

class Completion(
  val text: String,
  val finishOffset: Int,
  val renderOneLine: Boolean,
  val nextSourceId: PromptSourceIdentity?,
) {
  fun asCompletionItem(): CompletionItem = CompletionItem(text, finishOffset, renderOneLine, nextSourceId != null)
}
