/*
 * Declares an experimental hook that adds template variables to a template builder for an element
 * being renamed, given its initial and variable names.
 */
package com.intellij.lang.javascript.refactoring.rename

import com.intellij.codeInsight.template.TemplateBuilderImpl
import com.intellij.psi.PsiNamedElement

import org.jetbrains.annotations.ApiStatus

@ApiStatus.Experimental
interface JSInlineAutomaticRenamerFactory {

  fun addTemplateVariables(builder: TemplateBuilderImpl, elementToRename: PsiNamedElement, initialName: String, variableName: String)

}
