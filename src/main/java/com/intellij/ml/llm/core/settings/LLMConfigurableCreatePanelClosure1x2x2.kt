/*
 * Builds the settings row for the inline code completion checkbox. The checkbox reads and writes
 * configurable.settings through two closure objects passed to bindSelected as getter and setter.
 * Its description names the completion action and that action's first keyboard shortcut, and a
 * slightly shrunk beta icon follows it. Once the row is built, a coroutine is started in
 * configurable.scope with the checkbox cell and the configurable.
 */
package com.intellij.ml.llm.core.settings

import com.intellij.icons.AllIcons
import com.intellij.ml.llm.LLMBundle
import com.intellij.openapi.keymap.KeymapUtil
import com.intellij.ui.dsl.builder.AlignY
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.RightGap
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.util.IconUtil
import kotlinx.coroutines.launch

internal class LLMConfigurableCreatePanelClosure1x2x2(private val configurable: LLMConfigurable) : (Row) -> Unit {
  override fun invoke(row: Row) {
    // The shortcut text is read once, when the row is built, so the description does not follow
    // later keymap changes.
    val shortcut = KeymapUtil.getFirstKeyboardShortcutText("AIAssistant.Editor.CompleteCodeWithAI")
    val description = LLMBundle.message("settings.checkbox.enable.inline.completion.feature.description",
                                        LLMBundle.message("action.AIAssistant.Editor.CompleteCodeWithAI.text"),
                                        shortcut)
    val checkbox = row.checkBox(LLMBundle.message("settings.checkbox.enable.inline.completion.feature"))
      .bindSelected(LLMConfigurableCreatePanelCellClosure1x2x2x1(configurable.settings),
                    LLMConfigurableCreatePanelCellClosure1x2x2x2(configurable.settings))
      .gap(RightGap.SMALL)
      .comment(description)
    // Keeps the checkbox state in sync in the background
    configurable.scope.launch(block = LLMConfigurableCreatePanelClosure1x2x2x1(checkbox, configurable))
    row.icon(IconUtil.scale(AllIcons.General.Beta, null, 0.9f)).align(AlignY.BOTTOM)
  }
}
