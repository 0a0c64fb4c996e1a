/*
 * A predicate that accepts a PSI element only when it is a Go var or const declaration, a type
 * declaration, or a function or method declaration.
 */
package com.intellij.ml.llm.go

import com.goide.psi.GoFunctionOrMethodDeclaration
import com.goide.psi.GoTypeDeclaration
import com.goide.psi.GoVarOrConstDeclaration
import com.intellij.psi.PsiElement

internal object GoLLMDocumentationSupportDeclarationsClosure : (PsiElement) -> Boolean {
  override fun invoke(element: PsiElement): Boolean =
    element is GoVarOrConstDeclaration ||
            element is GoTypeDeclaration ||
            element is GoFunctionOrMethodDeclaration
}
