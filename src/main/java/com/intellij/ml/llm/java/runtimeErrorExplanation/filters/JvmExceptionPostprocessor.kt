/*
 * Shrinks an exception range in a console document so it ends on the last line that looks like
 * part of a stack trace. The scan goes backwards and stops at the range's first line.
 */
package com.intellij.ml.llm.java.runtimeErrorExplanation.filters

import com.intellij.ml.llm.runtimeErrorExplanation.filters.ExceptionRange
import com.intellij.ml.llm.runtimeErrorExplanation.filters.ExceptionRangePostprocessor
import com.intellij.openapi.editor.Document
import com.intellij.openapi.util.TextRange

class JvmExceptionPostprocessor : ExceptionRangePostprocessor() {
  override fun postprocess(consoleDocument: Document, oldExceptionRange: ExceptionRange): ExceptionRange {
    val documentLength = consoleDocument.textLength
    if (documentLength == 0) return oldExceptionRange
    val firstLine = consoleDocument.getLineNumber(oldExceptionRange.startOffset)

    // A null end means the range runs to the document's last character.
    var resultEndOffset = oldExceptionRange.endOffset ?: (documentLength - 1)

    // Walk back from the end of the range to the last line that looks like a part of the exception
    var lastLine = consoleDocument.getLineNumber(resultEndOffset)
    // The loop body runs at least once. If no line in the range matches, the scan stops after the
    // first line, and the range then ends there.
    do {
      val lineStartOffset = consoleDocument.getLineStartOffset(lastLine)
      resultEndOffset = consoleDocument.getLineEndOffset(lastLine)
      val line = consoleDocument.getText(TextRange(lineStartOffset, resultEndOffset))
      lastLine--
    }
    while (!mayBeTheExceptionEnd(line) && lastLine >= firstLine)

    // Line end offsets exclude the newline, so for a line spanning 100 to 120 the inclusive end
    // becomes 119.
    return ExceptionRange(oldExceptionRange.startOffset, resultEndOffset - 1)
  }
}
