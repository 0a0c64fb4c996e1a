/*
 * Supplies the held element's project each time the function is invoked.
 */
package com.intellij.ml.llm.kotlin.context

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement

internal class KotlinCodeDependencyCollectorCollectDependenciesProjectClosure(private val psiElement: PsiElement) : () -> Project {
  override fun invoke(): Project = psiElement.project
}
