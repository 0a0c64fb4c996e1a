/*
 * Lazily yields the project that owns the captured PSI element when invoked.
 */
package com.intellij.php.llm.context

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement

internal class PhpCodeDependencyCollectorCollectDependenciesProjectClosure(
  val psiElement: PsiElement,
) : () -> Project {
  override fun invoke(): Project = psiElement.project
}
