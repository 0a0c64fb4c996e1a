/*
 * Builds a completion from model code inside a read action. For unfinished code it closes open
 * brackets around a placeholder, post-processes the result, then finds and cuts out the
 * placeholder to get the continuation point.
 */
package com.intellij.ml.llm.completion.inline

internal class InlineCodeCompletionResponseProcessorBaseTrackCompletionContinuationClosure2(private val complete: Boolean,
                              private val owner: InlineCodeCompletionResponseProcessorBase,
                              private val code: String,
                              private val processor: (String) -> String?,
                              private val renderOneLine: Boolean) : () -> Completion? {
  override fun invoke(): Completion? {
    var dummyText: String? = if (!complete) owner.findDummyText(code) else null
    val completeCode = if (!complete) owner.completeResult(code, dummyText ?: "") else code
    // Nothing needed closing, so no placeholder was inserted and none is searched for.
    if (dummyText != null && completeCode == code) {
      dummyText = null
    }

    // Set before processing so removeComments keeps the placeholder comment.
    owner.currentDummyText = dummyText

    val processedCode = processor(completeCode) ?: return null
    // the dummy text marks where the completion ends; it is cut out of the processed code
    val idx = dummyText?.let { processedCode.indexOf(it) } ?: processedCode.length
    val string = if (dummyText != null && idx != -1) processedCode.removeRange(idx, idx + dummyText.length) else processedCode
    // idx is -1 if processing dropped the placeholder; the text then stays whole and no source id
    // results.
    val sourceId = if (!complete) owner.computePromptSourceId(string, idx) else null
    return Completion(string, idx, renderOneLine, sourceId)
  }
}
