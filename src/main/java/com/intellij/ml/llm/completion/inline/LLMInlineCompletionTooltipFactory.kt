/*
 * Builds a one-row tooltip panel holding an optional icon, the comment text, and a compact "more"
 * button that opens a popup group of the given actions.
 */
package com.intellij.ml.llm.completion.inline

import com.intellij.codeInsight.inline.completion.tooltip.InlineCompletionPopupActionGroup
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.impl.ActionButton
import com.intellij.ui.dsl.builder.RightGap
import com.intellij.ui.dsl.builder.panel
import com.intellij.util.ui.JBUI
import org.jetbrains.annotations.Nls

import javax.swing.Icon
import javax.swing.JComponent

internal object LLMInlineCompletionTooltipFactory {
  fun defaultProviderTooltip(
    comment: @Nls String,
    icon: Icon?,
    actions: Array<AnAction>
  ): JComponent {
    val panel = panel {
      row {
        if (icon != null) {
          icon(icon).gap(RightGap.SMALL)
        }
        comment(comment).gap(RightGap.SMALL)
        val group = InlineCompletionPopupActionGroup(actions)
        // Cloned so changes the button makes to its presentation do not alter the group's shared
        // template presentation.
        val presentation = group.templatePresentation.clone()
        // The overrides hide the dropdown arrow, keep the button out of the keyboard focus order,
        // and always show the More icon whatever the presentation says.
        val moreActionsButton =
          object : ActionButton(group, presentation, "unknown", JBUI.emptySize()) {
            override fun shallPaintDownArrow(): kotlin.Boolean {
              return false
            }

            override fun isFocusable(): kotlin.Boolean {
              return false
            }

            override fun getIcon(): javax.swing.Icon {
              return AllIcons.Actions.More
            }
          }
        cell(moreActionsButton)
      }
    }
    return panel
  }
}
