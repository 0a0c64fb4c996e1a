/*
 * Adds a button that refreshes the Grazie token, passing the work through the auth service's
 * runAfterInitialization.
 */
package com.intellij.ml.llm.core.chat.ui

import com.intellij.ml.llm.core.grazieAPI.GrazieTokenRefresher
import com.intellij.ui.dsl.builder.Row
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class AIAssistantUIDialogCreateCenterPanelResultClosure1x9x3(private val dialog: AIAssistantUIDialog, private val scope: CoroutineScope) : (Row) -> Unit {
  override fun invoke(row: Row) {
    row.button("Refresh Grazie Token") {
      dialog.authService.runAfterInitialization {
        // The refresh runs in a coroutine launched in scope, so its lifetime follows that scope,
        // not the click.
        scope.launch {
          GrazieTokenRefresher.getInstance().refreshToken()
        }
      }
    }
  }
}
