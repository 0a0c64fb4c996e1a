/*
 * Builds an exception-range postprocessor that moves a detected error's end forward over the
 * following console lines while each passes the given predicate, starting with the line that holds
 * the current end.
 */
package com.intellij.php.llm.error

import com.intellij.ml.llm.runtimeErrorExplanation.filters.ExceptionRange
import com.intellij.ml.llm.runtimeErrorExplanation.filters.ExceptionRangePostprocessor
import com.intellij.openapi.editor.Document
import com.intellij.openapi.util.TextRange

fun getPostprocessor(conditionDoUntil: (String) -> Boolean): ExceptionRangePostprocessor =
  object : ExceptionRangePostprocessor() {
    override fun postprocess(consoleDocument: Document, oldExceptionRange: ExceptionRange): ExceptionRange {
      val textLength = consoleDocument.textLength
      // An empty console leaves the range unchanged.
      if (textLength == 0) return oldExceptionRange
      var startOffset = 0
      // Falls back to the start offset when the range has no end offset.
      var lineNumber = consoleDocument.getLineNumber(oldExceptionRange.endOffset ?: oldExceptionRange.startOffset)
      var line: String
      var accepted: Boolean
      // extend the range over the following lines while they still satisfy the condition
      do {
        startOffset = consoleDocument.getLineStartOffset(lineNumber)
        val endOffset = consoleDocument.getLineEndOffset(lineNumber)
        line = consoleDocument.getText(TextRange(startOffset, endOffset))
        accepted = conditionDoUntil(line)
        lineNumber++
      }
      while (accepted && lineNumber < consoleDocument.lineCount)

      return ExceptionRange(
        oldExceptionRange.startOffset,
        if (lineNumber == consoleDocument.lineCount && accepted) consoleDocument.textLength else startOffset - 1
      )
    }
  }
