/*
 * Adds a button that asks the dialog's auth service to recheck the auth state.
 */
package com.intellij.ml.llm.core.chat.ui

import com.intellij.ui.dsl.builder.Row
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class AIAssistantUIDialogCreateCenterPanelResultClosure1x9x2(private val scope: CoroutineScope, private val dialog: AIAssistantUIDialog) : (Row) -> Unit {
  override fun invoke(row: Row) {
    row.button("Recheck Auth State") {
      // Launching in scope lets the click handler return without waiting for the recheck.
      scope.launch {
        dialog.authService.recheckAuthState()
      }
    }
  }
}
