/*
 * Adds a button that drops the AI agreement to a row, with a text in the same row saying a restart
 * of the IDE is needed.
 */
package com.intellij.ml.llm.core.chat.ui

import com.intellij.ui.dsl.builder.Row
import kotlinx.coroutines.CoroutineScope

internal class AIAssistantUIDialogCreateCenterPanelResultClosure1x9x7(
  private val scope: CoroutineScope,
  private val dialog: AIAssistantUIDialog
) : (Row) -> Unit {
  override fun invoke(row: Row) {
    row.button("Drop AI Agreement", DropAgreementAction(scope, dialog))
    row.text("Restart IDE to apply")
  }
}
