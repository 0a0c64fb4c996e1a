/*
 * Maps a PSI element to its source text, as a function value.
 */
package com.intellij.ml.llm.python.context

import com.intellij.psi.PsiElement

internal object PythonContextUtilsGetImportsInFileImportsClosure2 : (PsiElement) -> String {
  override fun invoke(it: PsiElement): String = it.text
}
