package com.intellij.ml.llm.jupyter

import com.intellij.model.Pointer
import com.intellij.psi.PsiElement

// Pointer that never resolves to an element
internal object EmptyPointer : Pointer<PsiElement> {
  /**
   * Always null, so callers must handle a missing element.
   */
  override fun dereference(): PsiElement? = null
}
