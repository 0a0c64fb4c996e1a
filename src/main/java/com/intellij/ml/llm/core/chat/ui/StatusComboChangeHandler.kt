/*
 * Passes the status picked in the combo box to the Grazie log-in exception handler built for the
 * dialog's project and scope.
 */
package com.intellij.ml.llm.core.chat.ui

import ai.grazie.model.cloud.exceptions.HTTPStatusException
import com.intellij.openapi.ui.ComboBox
import kotlinx.coroutines.CoroutineScope

internal class StatusComboChangeHandler(
  private val dialog: AIAssistantUIDialog,
  private val scope: CoroutineScope
) : (ComboBox<HTTPStatusException>) -> Unit {
  override fun invoke(statusCombo: ComboBox<HTTPStatusException>) {
    // A new handler is built on every change and then called at once with the selected item.
    AIAssistantExceptionHandler(dialog.project, scope).createGrazieLogInExceptionHandler()(statusCombo.item)
  }
}
