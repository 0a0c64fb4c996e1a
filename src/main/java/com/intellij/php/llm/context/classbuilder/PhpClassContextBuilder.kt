/*
 * Builds a ClassContext for a PHP class from its source text, name, own methods and fields, and
 * immediate parent names. getClassContext assembles the context and calls findUsages only when
 * usages are requested.
 */
package com.intellij.php.llm.context.classbuilder

import com.intellij.ml.llm.context.ClassContext
import com.intellij.ml.llm.context.classbuilder.ClassContextBuilder
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiNameIdentifierOwner
import com.intellij.psi.PsiReference
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.searches.ReferencesSearch
import com.jetbrains.php.PhpClassHierarchyUtils
import com.jetbrains.php.lang.psi.elements.PhpClass

class PhpClassContextBuilder : ClassContextBuilder {
  override fun getClassContext(psiElement: PsiElement, gatherUsages: Boolean): ClassContext? {
    // Any element that is not a PhpClass yields null.
    return if (psiElement is PhpClass) {
      ClassContext(
        psiElement,
        psiElement.text,
        psiElement.name,
        psiElement.ownMethods.toList(),
        psiElement.ownFields.toList(),
        PhpClassHierarchyUtils.getImmediateParents(psiElement).mapNotNull { p -> p.name }.toList(),
        if (gatherUsages) findUsages(psiElement) else emptyList()
      )
    } else null
  }
}

/**
 * Searches all scope of the element's project, and findAll waits for the whole search before
 * returning the list.
 */
fun findUsages(psiElement: PsiNameIdentifierOwner): List<PsiReference> =
  ReferencesSearch.search(psiElement, GlobalSearchScope.allScope(psiElement.project), true).findAll().toList()
