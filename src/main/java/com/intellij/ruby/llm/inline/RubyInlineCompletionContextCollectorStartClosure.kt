package com.intellij.ruby.llm.inline

import com.intellij.psi.PsiElement

/**
 * Lets into the context the elements of the completed file and of the project's other files;
 * library and gem code stays out.
 */
internal class RubyInlineCompletionContextCollectorStartClosure(private val place: PsiElement) : (PsiElement) -> Boolean {
  override fun invoke(element: PsiElement): Boolean =
    element.containingFile == place.containingFile || element.manager.isInProject(element)
}
