package com.intellij.ruby.llm.context

import com.intellij.model.Pointer
import com.intellij.psi.PsiElement
import com.intellij.psi.SmartPointerManager
import com.intellij.psi.util.parents
import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer

/**
 * The methods, classes and modules around the caret, innermost first, as smart pointers; a stale
 * pointer, a non-Ruby element or no such element around it gives null.
 */
internal class RubyChatIntentionCandidatesProviderListChatIntentionCandidatesClosure2(
  private val elementAtCaret: Pointer<PsiElement>
) : () -> List<Pointer<PsiElement>>? {

  override fun invoke(): List<Pointer<PsiElement>>? {
    val element = elementAtCaret.dereference() ?: return null
    if (!element.language.isKindOf(RubyLanguage.INSTANCE)) return null
    val smartHolder = SmartPointerManager.getInstance(element.project)
    return element.parents(withSelf = true)
      .filter { it is RMethod || it is RContainer }
      .map<PsiElement, Pointer<PsiElement>> { smartHolder.createSmartPsiElementPointer(it) }
      .toList()
      .ifEmpty { null }
  }

}
