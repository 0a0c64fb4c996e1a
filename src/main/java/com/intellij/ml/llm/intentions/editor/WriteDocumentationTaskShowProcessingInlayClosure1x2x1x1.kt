/*
 * Disposes the processing presentation when invoked, or does nothing when it is null.
 */
package com.intellij.ml.llm.intentions.editor

import com.intellij.ml.llm.LLMGenerationProcessingPresentation

internal class WriteDocumentationTaskShowProcessingInlayClosure1x2x1x1(private val processingPresentation: LLMGenerationProcessingPresentation?) : () -> Unit {
  override fun invoke() = processingPresentation?.onDispose() ?: Unit
}
