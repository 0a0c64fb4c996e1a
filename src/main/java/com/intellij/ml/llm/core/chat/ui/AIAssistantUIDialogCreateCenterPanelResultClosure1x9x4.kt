/*
 * Adds a button to the given row that logs the user out of Grazie by running LogOutGrazieAction
 * with this dialog and scope.
 */
package com.intellij.ml.llm.core.chat.ui

import com.intellij.ui.dsl.builder.Row
import kotlinx.coroutines.CoroutineScope

internal class AIAssistantUIDialogCreateCenterPanelResultClosure1x9x4(
  private val scope: CoroutineScope,
  private val dialog: AIAssistantUIDialog
) : (Row) -> Unit {
  override fun invoke(row: Row) {
    row.button("Log out From Grazie", LogOutGrazieAction(scope, dialog))
  }
}
