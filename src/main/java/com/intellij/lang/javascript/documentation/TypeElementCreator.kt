/*
 * Tries to parse code as a type element; a null result sends doHighlight to the JavaScript-content
 * path.
 */
package com.intellij.lang.javascript.documentation

import com.intellij.lang.javascript.psi.impl.JSChangeUtil
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement

internal class TypeElementCreator(
  private val code: String,
  private val project: Project,
) : () -> PsiElement? {
  override fun invoke(): PsiElement? =
    JSChangeUtil.tryCreateTypeElement(code, project)
}
