/*
 * Action group for the intentions of a code generation interaction; it is visible and enabled only
 * when the data context carries an interaction. Invoking the group itself shows its children in a
 * popup. As an ActionPromoter, it puts itself ahead of competing actions when the interaction has
 * showIntentionActions set.
 */
package com.intellij.ml.llm.core.codeGeneration.actions

import com.intellij.ml.llm.core.chat.interactions.inplace.AIInplaceCodeGenerationInteraction
import com.intellij.ml.llm.core.chat.interactions.inplace.AIInteractionDataKeys
import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.ActionPromoter
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.ui.popup.JBPopupFactory

internal class AICodeGenerationActionGroup : DefaultActionGroup(), ActionPromoter, DumbAware {
  override fun update(e: AnActionEvent) {
    val hasInteraction = e.getData(AIInteractionDataKeys.AI_CODE_GENERATION_INTERACTION_KEY) != null
    // With isPerformGroup set, invoking the group runs actionPerformed instead of only expanding
    // its children.
    e.presentation.isPerformGroup = hasInteraction
    e.presentation.isEnabledAndVisible = hasInteraction
  }

  override fun actionPerformed(e: AnActionEvent) {
    // The popup uses the group's text as its title, offers mnemonic selection, hides disabled
    // actions, shows at most 20 rows, and reports a dedicated popup place.
    val popup = JBPopupFactory.getInstance().createActionGroupPopup(e.presentation.text,
                                                                    this,
                                                                    e.dataContext,
                                                                    JBPopupFactory.ActionSelectionAid.MNEMONICS,
                                                                    false,
                                                                    null,
                                                                    20,
                                                                    null,
                                                                    ActionPlaces.getPopupPlace("AICodeGeneration.IntentionsPopup"))
    popup.showInBestPositionFor(e.dataContext)
  }

  override fun getActionUpdateThread(): ActionUpdateThread {
    // update only reads the data context, so it can run on a background thread.
    return ActionUpdateThread.BGT
  }

  override fun promote(actions: MutableList<out AnAction>, context: DataContext): List<AnAction?>? {
    // When there is no interaction, or showIntentionActions is false, the method returns null and
    // promotes nothing. Otherwise the result holds only this group, placing it ahead of the other
    // candidates.
    val interaction: AIInplaceCodeGenerationInteraction? = context.getData(AIInteractionDataKeys.AI_CODE_GENERATION_INTERACTION_KEY)
                                                             .takeIf { it?.showIntentionActions ?: false }
    return if (interaction != null) mutableListOf<AnAction?>(this) else null
  }
}
