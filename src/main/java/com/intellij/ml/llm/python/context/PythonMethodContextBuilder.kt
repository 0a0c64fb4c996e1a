/*
 * Builds a MethodContext from a Python function, gathering its text, names, enclosing class,
 * language, return type name, parameter names and optional usages; any other element gives null.
 */
package com.intellij.ml.llm.python.context

import com.intellij.ml.llm.context.MethodContext
import com.intellij.ml.llm.context.methodbuilder.MethodContextBuilder
import com.intellij.psi.PsiElement
import com.jetbrains.python.psi.PyFunction
import com.jetbrains.python.psi.types.TypeEvalContext

class PythonMethodContextBuilder : MethodContextBuilder {
  override fun getMethodContext(
    psiElement: PsiElement,
    includeClassContext: Boolean,
    gatherUsages: Boolean
  ): MethodContext? {
    return if (psiElement is PyFunction) {
      val text = psiElement.text
      val name = psiElement.name
      val qualifiedName = psiElement.qualifiedName
      val parentClass = psiElement.containingClass
      val language = psiElement.language.displayName
      // The return type name is null when type evaluation finds no return type.
      val returnType = psiElement.getReturnStatementType(TypeEvalContext.codeInsightFallback(psiElement.project))?.name
      // Unnamed parameters fall back to their source text.
      val parameters = psiElement.parameterList.parameters.map { it.name ?: it.text }
      // Usages are searched only on request.
      val usages = if (gatherUsages) psiElement.findUsages() else emptyList()
      MethodContext(
        psiElement,
        text,
        name,
        qualifiedName,
        parentClass,
        language,
        returnType,
        parameters,
        includeClassContext,
        usages
      )
    }
    else null
  }
}
