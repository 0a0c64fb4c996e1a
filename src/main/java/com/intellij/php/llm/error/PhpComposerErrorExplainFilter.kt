/*
 * Finds where Composer errors start in console output and trims each reported range to lines that
 * are not echoes of Composer commands. Start detection keeps state across lines, so a run of
 * marked lines counts as one error, and every line ends an error at once.
 */
package com.intellij.php.llm.error

import com.intellij.ml.llm.runtimeErrorExplanation.filters.ErrorExplainFilter
import com.intellij.ml.llm.runtimeErrorExplanation.filters.ExceptionRangePostprocessor
import com.intellij.openapi.actionSystem.ActionManager
import com.jetbrains.php.composer.actions.ComposerAbstractAction

class PhpComposerErrorExplainFilter : ErrorExplainFilter() {
  /**
   * Command strings of registered actions whose IDs start with "Composer", gathered once when the
   * filter is built. Actions that are not Composer actions, or have no command, are skipped.
   */
  private val composerCommands = ActionManager.getInstance().getActionIdList("Composer")
    .map { ActionManager.getInstance().getAction(it) }
    .filterIsInstance<ComposerAbstractAction>()
    .mapNotNull { it.command }
    .toHashSet()
  private var isProcessingError = false
  override fun isErrorBegin(line: String, entireLength: Int): Boolean {
    val shouldProcess = line.contains('\u2007')
    // A line opens an error only if it has the marker and the previous line did not. For example,
    // three marked lines in a row give one start, and an unmarked line resets the flag.
    val isErrorBegin = !isProcessingError && shouldProcess
    isProcessingError = shouldProcess
    return isErrorBegin
  }

  override fun isErrorEnd(line: String, entireLength: Int): Boolean {
    return true
  }

  override fun getPostprocessor(): ExceptionRangePostprocessor {
    return com.intellij.php.llm.error.getPostprocessor { line ->
      composerCommands.none { line.startsWith("\u2004" + it) }
    }
  }

  override fun calcInlayPosition(line: String, entireOffset: Int): Int {
    // Points at the start of the current line: the offset minus the line length minus the line
    // break, never below zero. For example, offset 50 and a 9-char line give 40.
    return (entireOffset - line.length - 1).coerceAtLeast(0)
  }
}
