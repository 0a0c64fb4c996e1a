/*
 * Collects every reference to a named declaration across the whole project scope, libraries
 * included, and returns them as a list.
 */
package com.intellij.ml.llm.java

import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiNameIdentifierOwner
import com.intellij.psi.PsiReference
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.searches.MethodReferencesSearch
import com.intellij.psi.search.searches.ReferencesSearch

fun PsiNameIdentifierOwner.findUsages(): List<PsiReference> {
  val nameIdentifierOwner = this
  val project = nameIdentifierOwner.project
  // Methods use the method-specific search with strict signature matching, while all other
  // elements use the general search with access scope ignored.
  val result = if (nameIdentifierOwner is PsiMethod)
    MethodReferencesSearch.search(nameIdentifierOwner, GlobalSearchScope.allScope(project), true)
  else
    ReferencesSearch.search(nameIdentifierOwner, GlobalSearchScope.allScope(project), true)
  // findAll runs the whole search eagerly before the list is returned.
  return result.findAll().toList()
}
