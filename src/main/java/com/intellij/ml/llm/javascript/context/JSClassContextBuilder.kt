/*
 * Builds a ClassContext only for JSClass elements and returns null for any other PSI element. It
 * copies the class text, name, functions, fields and supertype names. Usages are gathered through
 * a full reference search only when gatherUsages is set.
 */
package com.intellij.ml.llm.javascript.context

import com.intellij.lang.javascript.psi.ecmal4.JSClass
import com.intellij.ml.llm.context.ClassContext
import com.intellij.ml.llm.context.classbuilder.ClassContextBuilder
import com.intellij.psi.PsiElement

class JSClassContextBuilder: ClassContextBuilder {
  override fun getClassContext(psiElement: PsiElement, gatherUsages: Boolean): ClassContext? {
    if (psiElement is JSClass) {
      val text = psiElement.text
      val name = psiElement.name
      val functions = psiElement.functions.toList()
      val fields = psiElement.fields.toList()
      val supers = psiElement.supers
      // Supertypes without a name are dropped.
      val superNames = supers.mapNotNull { it.name }
      val usages = if (gatherUsages) psiElement.findUsages() else emptyList()
      return ClassContext(
        psiElement,
        text,
        name,
        functions,
        fields,
        superNames,
        usages
      )
    }
    return null
  }
}
