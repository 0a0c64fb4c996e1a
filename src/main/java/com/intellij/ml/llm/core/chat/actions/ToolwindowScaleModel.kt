/*
 * Keeps the tool window font scale in LLMSettingsManager, chosen from seven fixed steps. Setting
 * value stores it, fires a settings-changed event, and then publishes it to the flow behind
 * updates and reads.
 */
package com.intellij.ml.llm.core.chat.actions

import com.intellij.ml.llm.core.settings.LLMSettingsManager
import com.intellij.openapi.components.service
import com.intellij.ui.FontSizeModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow

internal class ToolwindowScaleModel : FontSizeModel<Float> {
  /**
   * settings is a getter without a backing field, so it can be used here even though it is
   * declared below.
   */
  private val size = MutableStateFlow(settings.toolwindowFontScale)

  override val values = listOf(0.7f, 0.8f, 0.9f, 1f, 1.1f, 1.2f, 1.3f)
  override val updates: Flow<Float> = size.asSharedFlow()

  override var value: Float
    get() = size.value
    set(value) {
      settings.toolwindowFontScale = value
      LLMSettingsManager.fireSettingsChanged()
      // This is the last step, so collectors see the new scale only after it is stored and
      // announced. Setting the current value emits nothing, because StateFlow skips equal values.
      size.value = value
    }

  private val settings get() = service<LLMSettingsManager>()
}
