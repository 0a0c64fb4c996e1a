/*
 * Supplies the element's project lazily, reading it only when invoked.
 */
package com.intellij.ruby.llm.context

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement

internal class RubyCodeDependencyCollectorCollectDependenciesProjectClosure(
  private val element: PsiElement,
) : () -> Project {
  override fun invoke(): Project = element.project
}
