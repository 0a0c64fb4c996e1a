package com.intellij.ml.llm.python.context

import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.python.psi.PyImportElement
import com.jetbrains.python.psi.PyImportStatementBase

internal object PythonContextUtilsGetImportsInFileImportsClosure : (PyImportElement) -> PsiElement {
  /**
   * Maps an imported name to its import statement, so names of one statement collapse into one.
   */
  override fun invoke(it: PyImportElement): PsiElement =
    PsiTreeUtil.getParentOfType(it, PyImportStatementBase::class.java) ?: it
}
