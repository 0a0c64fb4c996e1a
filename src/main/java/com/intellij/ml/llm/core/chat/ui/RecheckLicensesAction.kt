/*
 * Click handler that launches a coroutine in the supplied scope to recheck the license through the
 * dialog's license manager, ignoring the event.
 */
package com.intellij.ml.llm.core.chat.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.awt.event.ActionEvent

internal class RecheckLicensesAction(
  private val scope: CoroutineScope,
  private val dialog: AIAssistantUIDialog
) : (ActionEvent) -> Unit {
  override fun invoke(event: ActionEvent) {
    scope.launch {
      dialog.licenseManager.recheckLicense()
    }
  }
}
