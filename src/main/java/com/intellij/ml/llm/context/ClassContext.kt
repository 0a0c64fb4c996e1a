package com.intellij.ml.llm.context

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference

/**
 * A class (or module, struct) with its members; without method bodies the query lists fields and
 * the first line of each method instead of the whole class text.
 */
data class ClassContext(
  val psiClass: PsiElement,
  val classCode: String,
  val classShortName: String?,
  val methods: List<PsiElement>,
  val fields: List<PsiElement>,
  val superClasses: List<String> = emptyList(),
  val usages: List<PsiReference> = emptyList(),
  val includeMethodBodies: Boolean = true,
) : LLMQueryContext {
  val name: String?
    get() = classShortName

  override fun toQuery(): String = buildString {
    append("Class ").append(classShortName ?: "<anonymous>")
    if (superClasses.isNotEmpty()) append(" extends ").append(superClasses.joinToString(", "))
    append("\n")
    if (includeMethodBodies) {
      append(classCode).append("\n")
    }
    else {
      if (fields.isNotEmpty()) append("Fields:\n")
      fields.forEach { append(it.text.trim()).append("\n") }
      if (methods.isNotEmpty()) append("Methods:\n")
      methods.forEach { append(it.text.trim().lineSequence().first()).append("\n") }
    }
    appendUsages(usages)
  }
}

internal fun StringBuilder.appendUsages(usages: List<PsiReference>) {
  if (usages.isEmpty()) return
  append("Usages:\n")
  usages.forEach { append(it.element.text).append("\n") }
}
