/*
 * Supplier returning the project of the captured PSI element each time it is invoked.
 */
package com.intellij.ml.llm.javascript.context

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement

internal class JSCodeDependencyCollectorCollectDependenciesProjectClosure(private val psiElement: PsiElement) : () -> Project {
  override fun invoke(): Project {
    return psiElement.project
  }
}
