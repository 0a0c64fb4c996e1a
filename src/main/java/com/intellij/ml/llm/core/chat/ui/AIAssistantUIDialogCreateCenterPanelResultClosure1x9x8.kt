/*
 * Fills a row with a combo box of six sample HTTP status errors, labelled by StatusLabel. Changing
 * the selection hands the combo box to StatusComboChangeHandler, which passes the chosen error on.
 */
package com.intellij.ml.llm.core.chat.ui

import ai.grazie.model.cloud.exceptions.HTTPStatusException
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.listCellRenderer.textListCellRenderer
import kotlinx.coroutines.CoroutineScope

internal class AIAssistantUIDialogCreateCenterPanelResultClosure1x9x8(private val dialog: AIAssistantUIDialog, private val scope: CoroutineScope) : (Row) -> Unit {
  override fun invoke(row: Row) {
    // Picking a sample status runs the Grazie log-in error handling for it
    val statuses = listOf(
      HTTPStatusException.BadRequest(),
      HTTPStatusException.Unauthorized(),
      HTTPStatusException.Forbidden(),
      HTTPStatusException.TooManyRequests(),
      HTTPStatusException.UnavailableForLegalReasons(),
      HTTPStatusException.InternalServerError()
    )
    // Each entry is shown as its status, a dash and its class simple name; the dialog and scope go
    // to the handler so it can build the exception handler.
    row.comboBox(statuses, textListCellRenderer(StatusLabel)).onChanged(StatusComboChangeHandler(dialog, scope))
  }
}
