/*
 * Adds a JetBrains Account login button and a hint text to a dialog row, both driven by predicates
 * over the dialog's authState in the given scope.
 */
package com.intellij.ml.llm.core.chat.ui

import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.layout.predicate
import kotlinx.coroutines.CoroutineScope

internal class AIAssistantUIDialogCreateCenterPanelResultClosure1x9x1(
  private val dialog: AIAssistantUIDialog,
  private val scope: CoroutineScope
) : (Row) -> Unit {
  override fun invoke(row: Row) {
    row.button("Log in to JetBrains Account") {
      dialog.authService.startJbaLogIn(dialog.project)
    }.enabledIf(dialog.authState.predicate(scope) { !it.isJbaAuthenticated() })
    row.text("Log out manually first").visibleIf(dialog.authState.predicate(scope) { it.isJbaAuthenticated() })
  }
}
