/*
 * Reads an element's project so collectDependencies can get it inside a read action.
 */
package com.intellij.ml.llm.java.context

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement

internal class JavaCodeDependencyCollectorCollectDependenciesProjectClosure(private val psiElement: PsiElement) : () -> Project  {
  override fun invoke(): Project {
    return psiElement.project
  }
}
