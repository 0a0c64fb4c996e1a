@file:JvmName("JSClassContextBuilderKt")

package com.intellij.ml.llm.javascript.context

import com.intellij.psi.PsiNamedElement
import com.intellij.psi.PsiReference
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.searches.ReferencesSearch

fun findUsages(psiElement: PsiNamedElement): List<PsiReference> {
  // Searches every scope of the project, libraries included, and collects all references into a
  // list.
  return ReferencesSearch.search(psiElement, GlobalSearchScope.allScope(psiElement.project), true).findAll().toList()
}
