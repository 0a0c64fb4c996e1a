/*
 * Shows the state of an AI code generation as a label in a toolbar. `update` reads the interaction
 * from the event's data context and turns its result status into the presentation's text, tooltip,
 * icon and colour. `updateCustomComponent` then copies those values onto the `JLabel` built by
 * `createCustomComponent`. The text colour has no standard presentation slot, so it travels
 * through the `FOREGROUND_COLOR` client property.
 */
package com.intellij.ml.llm.core.diff.actions

import com.intellij.ml.llm.LLMBundle
import com.intellij.ml.llm.core.chat.interactions.inplace.AIInteractionDataKeys
import com.intellij.ml.llm.core.chat.ui.AIAssistantColors
import com.intellij.ml.llm.core.codeGeneration.AICodeGenerationStatus
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.ex.CustomComponentAction
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.NlsActions
import com.intellij.openapi.util.NlsSafe
import com.intellij.ui.AnimatedIcon
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.NamedColorUtil
import java.awt.Color
import javax.swing.Icon
import javax.swing.JComponent
import javax.swing.JLabel

internal class AIGenerationStatusAction : DumbAwareAction(), CustomComponentAction {
  override fun actionPerformed(e: AnActionEvent) {
  }

  /**
   * The label starts empty and is padded left and right by the action-list icon gap; its content
   * is set later by `updateCustomComponent`.
   */
  override fun createCustomComponent(presentation: Presentation, place: String): JComponent {
    val label = JLabel().apply {
      border = JBUI.Borders.empty(0, JBUI.CurrentTheme.ActionsList.elementIconGap())
    }
    return label
  }

  override fun update(e: AnActionEvent) {
    val interaction = e.getData(AIInteractionDataKeys.AI_CODE_GENERATION_INTERACTION_KEY)
    // With no interaction in the data context, the status label is hidden entirely.
    if (interaction == null) {
      e.presentation.setEnabledAndVisible(false)
      return
    }

    val result = interaction.result
    // A null result falls into the else branch and shows the default progress text with a spinner.
    // Finished or interrupted generations hide the label. For NO_CODE_GENERATED the hint becomes
    // the tooltip, while PROGRESS and FAILED prefer the hint as the label text itself.
    when (result?.status) {
      AICodeGenerationStatus.CODE_GENERATED, AICodeGenerationStatus.INTERRUPTED -> e.presentation.setEnabledAndVisible(false)
      AICodeGenerationStatus.NO_CODE_GENERATED -> e.presentation.updatePresentation(LLMBundle.message("action.AIAssistant.CodeGeneration.Actions.GenerationStatus.noCodeGenerated"), result.hint)
      AICodeGenerationStatus.PROGRESS -> e.presentation.updatePresentation(result.hint ?: LLMBundle.message("action.AIAssistant.CodeGeneration.Actions.GenerationStatus.text"), icon = AnimatedIcon.Default.INSTANCE)
      AICodeGenerationStatus.FAILED -> e.presentation.updatePresentation(result.hint ?: LLMBundle.message("llm.error.unknown"), foreground = NamedColorUtil.getErrorForeground())
      else -> e.presentation.updatePresentation(LLMBundle.message("action.AIAssistant.CodeGeneration.Actions.GenerationStatus.text"), icon = AnimatedIcon.Default.INSTANCE)
    }
  }

  private fun Presentation.updatePresentation(@NlsSafe text: String,
                                              @NlsActions.ActionDescription description: String? = null,
                                              icon: Icon? = null,
                                              foreground: Color? = null) {
    // The colour is written on every call, so passing null clears an earlier error colour and the
    // label falls back to the status colour.
    putClientProperty(FOREGROUND_COLOR, foreground)
    setText(text)

    setDescription(description)
    setIcon(icon)
    setEnabledAndVisible(true)
  }

  override fun updateCustomComponent(component: JComponent, presentation: Presentation) {
    (component as JLabel).apply {
      // Each label property is assigned only when it differs from the presentation, so unchanged
      // values are not reassigned on every update.
      if (this.text != presentation.text) {
        this.text = presentation.text
      }
      if (this.icon != presentation.icon) {
        this.icon = presentation.icon
      }

      if (this.toolTipText != presentation.description) {
        this.toolTipText = presentation.description
      }

      // If no colour was stored, `AIAssistantColors.statusTextForeground` is used; the `!!`
      // requires that colour to be non-null.
      val presentationForeground = (presentation.getClientProperty(FOREGROUND_COLOR) ?: AIAssistantColors.statusTextForeground)!!
      if (this.foreground != presentationForeground) {
        this.foreground = presentationForeground
      }
    }
  }

  override fun getActionUpdateThread(): ActionUpdateThread {
    // `update` only reads the data context and the interaction result, so it is run on a
    // background thread.
    return ActionUpdateThread.BGT
  }

  companion object {
    val FOREGROUND_COLOR = Key<Color>("AIGenerationStatusAction.FOREGROUND_COLOR")
  }
}
