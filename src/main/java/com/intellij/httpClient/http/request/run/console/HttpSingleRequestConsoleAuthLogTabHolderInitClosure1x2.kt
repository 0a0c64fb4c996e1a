/*
 * Folds the recorded ranges in one batch operation, after flushing buffered output. Each fold
 * starts collapsed and shows its label as the placeholder.
 */
package com.intellij.httpClient.http.request.run.console

import com.intellij.openapi.editor.ex.FoldingModelEx
import com.intellij.openapi.util.TextRange

import kotlin.Pair

import kotlinx.coroutines.CoroutineScope

internal class HttpSingleRequestConsoleAuthLogTabHolderInitClosure1x2(
  private val receiver: HttpSingleRequestConsoleAuthLogTabHolder,
  private val foldings: List<Pair<TextRange, String>>
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    // Flushing first makes sure the document already holds the text the ranges refer to.
    receiver.printer.flush()

    val foldingModel = receiver.console.editor.foldingModel as FoldingModelEx
    foldingModel.runBatchFoldingOperation {
      for ((range, text) in foldings) {
        // A null region means the fold was not created, and that range is skipped.
        foldingModel.createFoldRegion(range.startOffset, range.endOffset, text, null, false)?.isExpanded = false
      }
    }
  }
}
