/*
 * Adds a button to the given row that rechecks licenses by running RecheckLicensesAction with this
 * dialog and scope.
 */
package com.intellij.ml.llm.core.chat.ui

import com.intellij.ui.dsl.builder.Row
import kotlinx.coroutines.CoroutineScope

internal class AIAssistantUIDialogCreateCenterPanelResultClosure1x9x5(
  private val scope: CoroutineScope,
  private val dialog: AIAssistantUIDialog
) : (Row) -> Unit {
  override fun invoke(row: Row) {
    row.button("Recheck Licenses", RecheckLicensesAction(scope, dialog))
  }
}
