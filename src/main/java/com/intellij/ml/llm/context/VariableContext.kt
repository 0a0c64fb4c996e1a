package com.intellij.ml.llm.context

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference

/**
 * A variable or field with its declaration; the enclosing method and class are added to the query
 * when the flags ask for them.
 */
data class VariableContext(
  val psiVariable: PsiElement,
  val variableCode: String,
  val name: String?,
  val enclosingMethod: PsiElement?,
  val enclosingClass: PsiElement?,
  val usages: List<PsiReference> = emptyList(),
  val includeMethodContext: Boolean = false,
  val includeClassContext: Boolean = false,
) : LLMQueryContext {
  override fun toQuery(): String = buildString {
    append("Variable ").append(name ?: "<anonymous>").append("\n").append(variableCode).append("\n")
    if (includeMethodContext && enclosingMethod != null) {
      append(MethodContextProvider().from(enclosingMethod).toQuery())
    }
    if (includeClassContext && enclosingClass != null) {
      append(ClassContextProvider(false).from(enclosingClass).toQuery())
    }
    appendUsages(usages)
  }
}
