/*
 * Click handler that launches a coroutine in the supplied scope to drop the AI agreement through
 * the dialog's agreement manager, ignoring the event.
 */
package com.intellij.ml.llm.core.chat.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.awt.event.ActionEvent

internal class DropAgreementAction(
  private val scope: CoroutineScope,
  private val dialog: AIAssistantUIDialog
) : (ActionEvent) -> Unit {
  override fun invoke(event: ActionEvent) {
    scope.launch {
      dialog.agreementManager.dropAiAgreement()
    }
  }
}
