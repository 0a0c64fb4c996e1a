/*
 * Finds all references to a named element across the project and its libraries, ignoring the
 * element's own use scope, and returns them as a list.
 */
@file:JvmName("PythonVariableContextBuilderKt")

package com.intellij.ml.llm.python.context

import com.intellij.psi.PsiNameIdentifierOwner
import com.intellij.psi.PsiReference
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.searches.ReferencesSearch

internal fun PsiNameIdentifierOwner.findUsages(): List<PsiReference> =
  ReferencesSearch
    .search(this, GlobalSearchScope.allScope(project), true)
    .findAll()
    .toList()
