package com.intellij.ml.llm.context

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference

/**
 * A method or function with its signature parts; the containing class is added to the query when
 * [includeClassContext] is set.
 */
data class MethodContext(
  val psiMethod: PsiElement,
  val methodCode: String,
  val name: String?,
  val qualifiedName: String?,
  val containingClass: PsiElement?,
  val language: String,
  val returnType: String?,
  val paramNames: List<String>,
  val includeClassContext: Boolean,
  val usages: List<PsiReference> = emptyList(),
) : LLMQueryContext {
  override fun toQuery(): String = buildString {
    append(language).append(" method ").append(qualifiedName ?: name ?: "<anonymous>")
    append("(").append(paramNames.joinToString(", ")).append(")")
    if (!returnType.isNullOrEmpty()) append(": ").append(returnType)
    append("\n").append(methodCode).append("\n")
    if (includeClassContext && containingClass != null) {
      append(ClassContextProvider(false).from(containingClass).toQuery())
    }
    appendUsages(usages)
  }
}
