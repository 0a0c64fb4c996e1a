/*
 * Adjusts a detected exception range against the console document before explanation.
 */
package com.intellij.ml.llm.runtimeErrorExplanation.filters

import com.intellij.openapi.editor.Document

abstract class ExceptionRangePostprocessor {
  abstract fun postprocess(consoleDocument: Document, oldExceptionRange: ExceptionRange): ExceptionRange
}
