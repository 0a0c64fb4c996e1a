/*
 * Builds a ClassContext from a Kotlin class or object: its text, its name, its named member
 * functions, and its fields, listing val/var constructor parameters before variable declarations
 * in the body. Usages are searched only when gatherUsages is true.
 */
package com.intellij.ml.llm.kotlin.context

import com.intellij.ml.llm.context.ClassContext
import com.intellij.ml.llm.context.classbuilder.ClassContextBuilder
import com.intellij.ml.llm.java.findUsages
import com.intellij.psi.PsiElement
import org.jetbrains.kotlin.psi.KtClassOrObject
import org.jetbrains.kotlin.psi.KtNamedFunction
import org.jetbrains.kotlin.psi.KtParameter
import org.jetbrains.kotlin.psi.KtVariableDeclaration

class KotlinClassContextBuilder : ClassContextBuilder {

  private fun getDeclaredFields(kotlinClass: KtClassOrObject): List<KtVariableDeclaration> {
    return kotlinClass.declarations
      .filterIsInstance<KtVariableDeclaration>()
  }

  private fun getPrimaryConstructorFields(kotlinClass: KtClassOrObject): List<KtParameter> {
    // Constructor parameters without val or var are not properties, so they are left out.
    return kotlinClass.primaryConstructorParameters
      .filter { it.hasValOrVar() }
  }

  override fun getClassContext(psiElement: PsiElement, gatherUsages: Boolean): ClassContext? {
    // Any element other than a class or object gives null.
    if (psiElement !is KtClassOrObject) return null
    return ClassContext(
      psiElement,
      psiElement.text,
      psiElement.name,
      psiElement.declarations.filterIsInstance<KtNamedFunction>(),
      getPrimaryConstructorFields(psiElement) + getDeclaredFields(psiElement),
      usages = if (gatherUsages) psiElement.findUsages() else emptyList()
    )
  }
}
