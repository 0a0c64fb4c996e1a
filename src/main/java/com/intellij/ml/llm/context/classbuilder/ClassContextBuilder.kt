package com.intellij.ml.llm.context.classbuilder

import com.intellij.ml.llm.context.ClassContext
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.psi.PsiElement

interface ClassContextBuilder {
  /**
   * Returns null when the element is no class of the builder's language.
   */
  fun getClassContext(psiElement: PsiElement, gatherUsages: Boolean): ClassContext?

  companion object {
    val EP_NAME: ExtensionPointName<ClassContextBuilder> = ExtensionPointName.create("com.intellij.ml.llm.classContextBuilder")
  }
}
