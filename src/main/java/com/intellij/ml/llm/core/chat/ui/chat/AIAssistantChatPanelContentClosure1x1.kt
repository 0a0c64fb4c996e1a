/*
 * Lays out the chat panel body as a UI DSL panel. The content area fills the space that is left.
 * The isInEditMode predicate decides whether the edit-mode label or the feedback link and
 * separator are shown. A padded bottom group holds the input field and the activation panel.
 */
package com.intellij.ml.llm.core.chat.ui.chat

import com.intellij.openapi.observable.util.not
import com.intellij.ui.JBColor
import com.intellij.ui.components.panels.Wrapper
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.gridLayout.UnscaledGaps

internal class AIAssistantChatPanelContentClosure1x1(private val outer: AIAssistantChatPanel) : (Panel) -> Unit {
  override fun invoke(customizeSpacingConfiguration: Panel) {
    // resizableRow gives this row all extra vertical space.
    customizeSpacingConfiguration.row {
      cell(outer.contentContainer)
        .align(Align.FILL)
    }.resizableRow()

    customizeSpacingConfiguration.row {
      cell(Wrapper(outer.editModeLabel))
        .align(AlignX.FILL)
    }.visibleIf(outer.isInEditMode)

    customizeSpacingConfiguration.row {
      cell(outer.shareFeedbackLabel)
        .align(AlignX.RIGHT)
        .customize(UnscaledGaps(6, 8, 6, 8))
    }.visibleIf(outer.isInEditMode.not())

    // The separator uses the same negated predicate as the feedback row, so both hide in edit
    // mode.
    customizeSpacingConfiguration.separator(JBColor.border()).visibleIf(outer.isInEditMode.not())

    customizeSpacingConfiguration.panel {
      row {
        cell(outer.input)
          .align(AlignX.FILL)
      }
      row {
        cell(outer.activatePanel)
      }
      // Starts hidden and takes no space until made visible.
      outer.activatePanel.isVisible = false
    }.customize(UnscaledGaps(10))
  }
}
