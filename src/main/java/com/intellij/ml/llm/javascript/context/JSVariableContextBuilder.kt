/*
 * Builds a VariableContext for JavaScript field variables and for names bound by ES6 imports;
 * other elements get null. Both branches attach the nearest enclosing function and the containing
 * class, and find usages only when gatherUsages is set. The declaration text differs: a variable
 * uses its var statement or its own text, and an import uses its whole import declaration.
 */
package com.intellij.ml.llm.javascript.context

import com.intellij.lang.ecmascript6.psi.ES6ImportDeclaration
import com.intellij.lang.ecmascript6.psi.ES6ImportSpecifier
import com.intellij.lang.ecmascript6.psi.ES6ImportSpecifierAlias
import com.intellij.lang.ecmascript6.psi.ES6ImportedBinding
import com.intellij.lang.javascript.psi.JSFieldVariable
import com.intellij.lang.javascript.psi.JSFunction
import com.intellij.lang.javascript.psi.JSVarStatement
import com.intellij.lang.javascript.psi.util.JSUtils
import com.intellij.ml.llm.context.VariableContext
import com.intellij.ml.llm.context.variablebuilder.VariableContextBuilder
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiNamedElement
import com.intellij.psi.util.PsiTreeUtil

internal class JSVariableContextBuilder : VariableContextBuilder {
  override fun getVariableContext(
    psiElement: PsiElement,
    includeMethodContext: Boolean,
    includeClassContext: Boolean,
    gatherUsages: Boolean
  ): VariableContext? {
    return when (psiElement) {
      is JSFieldVariable -> {
        // The whole var statement is used only when it declares this one variable; for `let a = 1,
        // b = 2` just this variable's own text is used.
        VariableContext(
          psiElement,
          (psiElement.parent as? JSVarStatement)?.takeIf { it.variables.size == 1 }?.text ?: psiElement.text,
          psiElement.name,
          PsiTreeUtil.getParentOfType(psiElement, JSFunction::class.java, true),
          JSUtils.getMemberContainingClass(psiElement),
          usages = if (gatherUsages) psiElement.findUsages() else emptyList(),
          includeMethodContext,
          includeClassContext
        )
      }
      is ES6ImportedBinding, is ES6ImportSpecifierAlias, is ES6ImportSpecifier -> {
        val ES6ImportDeclaration = PsiTreeUtil.getParentOfType(psiElement, ES6ImportDeclaration::class.java, true)
        val declaration = ES6ImportDeclaration?.text
        // The as? cast gives null for an import element that is not a PsiNamedElement.
        val name = (psiElement as? PsiNamedElement)?.name
        // A missing import declaration or a null name yields null rather than a partial context.
        if (declaration != null && name != null) {
          VariableContext(
            psiElement,
            declaration,
            name,
            PsiTreeUtil.getParentOfType(psiElement, JSFunction::class.java, true),
            JSUtils.getMemberContainingClass(psiElement),
            usages = if (gatherUsages) psiElement.findUsages() else emptyList(),
            includeMethodContext,
            includeClassContext
          )
        }
        else null
      }
      else -> null
    }
  }
}
