/*
 * Maps a parameter to the PSI element behind its name, which may be null.
 */
package com.intellij.swagger.core.refactoring.rename

import com.intellij.psi.PsiElement
import com.intellij.swagger.core.model.api.SwParameter

private object ParameterNameSourcePsi : (SwParameter) -> PsiElement? {
  override fun invoke(it: SwParameter): PsiElement? = it.parameterName.sourcePsi
}
