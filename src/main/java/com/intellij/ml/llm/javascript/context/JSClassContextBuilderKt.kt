/*
 * Runs a reference search over the project's whole scope, libraries included, and collects every
 * hit into a list.
 */
@file:JvmName("JSClassContextBuilderKt")

package com.intellij.ml.llm.javascript.context

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.searches.ReferencesSearch

fun PsiElement.findUsages(): List<PsiReference> {
  return ReferencesSearch.search(this, GlobalSearchScope.allScope(project), true).findAll().toList()
}
