/*
 * Identity range postprocessor that returns the detected exception range object itself, unchanged.
 */
package com.intellij.ml.llm.runtimeErrorExplanation.filters

import com.intellij.openapi.editor.Document

class DoNothingPostprocessor : ExceptionRangePostprocessor() {
  override fun postprocess(consoleDocument: Document, oldExceptionRange: ExceptionRange): ExceptionRange {
    return oldExceptionRange
  }

}
