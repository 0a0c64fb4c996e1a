/*
 * Click handler that launches a coroutine in the supplied scope to log out from Grazie through the
 * dialog's auth service, ignoring the event.
 */
package com.intellij.ml.llm.core.chat.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.awt.event.ActionEvent

internal class LogOutGrazieAction(
  private val scope: CoroutineScope,
  private val dialog: AIAssistantUIDialog
) : (ActionEvent) -> Unit {
  override fun invoke(event: ActionEvent) {
    scope.launch {
      dialog.authService.logOutFromGrazie()
    }
  }
}
