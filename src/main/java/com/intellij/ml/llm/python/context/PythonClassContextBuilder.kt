/*
 * Builds a ClassContext for Python classes only; any other PSI element gives null. It gathers the
 * class text, name, methods, class attributes, ancestor qualified names and, on request, usages.
 */
package com.intellij.ml.llm.python.context

import com.intellij.ml.llm.context.ClassContext
import com.intellij.ml.llm.context.classbuilder.ClassContextBuilder
import com.intellij.psi.PsiElement
import com.jetbrains.python.psi.PyClass
import com.jetbrains.python.psi.types.TypeEvalContext

class PythonClassContextBuilder : ClassContextBuilder {
  override fun getClassContext(psiElement: PsiElement, gatherUsages: Boolean): ClassContext? {
    return when (psiElement) {
      is PyClass -> {
        val classText = psiElement.text
        val className = psiElement.name
        val methods = psiElement.methods.asList()
        val fields = psiElement.classAttributes

        val ancestors = psiElement.getAncestorClasses(TypeEvalContext.codeInsightFallback(psiElement.project))
        // Ancestors without a qualified name are dropped, so this list can be shorter than the
        // ancestor list.
        val superClasses = ancestors.mapNotNull { it.qualifiedName }.toList()

        val usages = if (gatherUsages) psiElement.findUsages() else emptyList()
        ClassContext(psiElement, classText, className, methods, fields, superClasses, usages)
      }
      else -> null
    }
  }
}
