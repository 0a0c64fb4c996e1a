package com.intellij.ml.llm.core.settings

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.EDT
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.dsl.builder.Cell
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.launch

/**
 * Shows a change of the inline completion setting made elsewhere (for example when a conflicting
 * completion plugin turns it off) in the checkbox, until the configurable's scope is cancelled.
 */
internal class LLMConfigurableCreatePanelClosure1x2x2x1(
  private val checkbox: Cell<JBCheckBox>,
  private val configurable: LLMConfigurable,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    val connection = ApplicationManager.getApplication().messageBus.connect()
    try {
      connection.subscribe(LLMSettingsListener.TOPIC, object : LLMSettingsListener {
        override fun settingsChanged() {
          scope.launch(Dispatchers.EDT) {
            checkbox.component.isSelected = configurable.settings.isInlineCompletionEnabled
          }
        }
      })
      awaitCancellation()
    }
    finally {
      connection.disconnect()
    }
  }
}
