/*
 * Adds a Level row to a dialog panel group, showing the project's AIAssistantAllowedLevelService
 * level in a text cell.
 */
package com.intellij.ml.llm.core.chat.ui

import com.intellij.ml.llm.core.AIAssistantAllowedLevelService
import com.intellij.openapi.components.service
import com.intellij.ui.dsl.builder.Panel
import kotlinx.coroutines.CoroutineScope

internal class AIAssistantUIDialogCreateCenterPanelResultClosure1x8(
  private val scope: CoroutineScope,
  private val dialog: AIAssistantUIDialog
) : (Panel) -> Unit {
  override fun invoke(group: Panel) {
    group.row("Level:") {
      // The cell starts with empty text; its content comes from the bindText call below.
      val cell = text("")
      // This local holds the same value as the constructor property.
      val scope = scope
      val service = dialog.project.service<AIAssistantAllowedLevelService>()
      cell.bindText(scope, service.level)
    }
  }
}
