package com.intellij.ruby.llm.smartChat.psiSummarization

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiRecursiveElementVisitor
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields.RClassVariable
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields.RInstanceVariable

/**
 * Collects the class and instance variables written anywhere inside a container, in text order,
 * repeats included; the summary drops repeated names.
 */
internal class RubyLanguageSummaryProviderGetVariablesClosure(private val result: MutableList<PsiElement>) : PsiRecursiveElementVisitor() {
  override fun visitElement(element: PsiElement) {
    if (element is RClassVariable || element is RInstanceVariable) result.add(element)
    super.visitElement(element)
  }
}
