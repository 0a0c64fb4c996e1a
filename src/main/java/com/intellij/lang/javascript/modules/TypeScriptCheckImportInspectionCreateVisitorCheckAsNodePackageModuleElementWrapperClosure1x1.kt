/*
 * Wraps a ModuleElement so that an install-module quick fix asks for a types package: it reports
 * expectedTypesName only when the wrapped element's name equals moduleName, and it takes its
 * project from the error element.
 */
package com.intellij.lang.javascript.modules

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement

class TypeScriptCheckImportInspectionCreateVisitorCheckAsNodePackageModuleElementWrapperClosure1x1(private val moduleElement: InstallNodeModuleQuickFix.ModuleElement,
                           private val moduleName: String,
                           private val expectedTypesName: String,
                           private val psiElementForError: PsiElement) : InstallNodeModuleQuickFix.ModuleElement {
  override fun getModuleName(): String? {
    // A name that does not match yields null, not the wrapped name.
    return if (moduleElement.moduleName == moduleName) expectedTypesName else null
  }

  override fun getProject(): Project {
    return psiElementForError.project
  }
}
