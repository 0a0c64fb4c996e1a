/*
 * Turns a popup item the user chose into a target pointer and passes it to a suspend callback. It
 * launches a coroutine in the project's assistant scope, so invoke returns without waiting.
 */
package com.intellij.ml.llm.intentions.chat

import com.intellij.codeInsight.navigation.ItemWithPresentation
import com.intellij.ml.llm.core.chat.services.AIAssistantServiceScope
import com.intellij.model.Pointer
import com.intellij.openapi.project.Project
import kotlinx.coroutines.launch

/** Launches [onTargetChosen] in the project's assistant scope with a pointer to the chosen item. */
internal class AbstractChatIntentionSelectCandidateWithPopupClosure2x3x2(
  private val project: Project,
  private val onTargetChosen: suspend (Pointer<out ChatIntentionTarget>) -> Unit,
) : (ItemWithPresentation) -> Unit {
  override fun invoke(chosen: ItemWithPresentation) {
    AIAssistantServiceScope.getScope(project).launch {
      // The pointer maps the item's dereferenced element to a PsiElementTarget.
      val target = Pointer.delegatingPointer(chosen) { element -> PsiElementTarget(element) }
      onTargetChosen(target)
    }
  }
}
