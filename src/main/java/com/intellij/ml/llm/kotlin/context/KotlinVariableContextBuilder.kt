/*
 * Builds a VariableContext for Kotlin variable declarations and for parameters. It records the
 * text, the name, the nearest enclosing named function, the containing class and, when requested,
 * the usages. Both accepted kinds go through identical constructor calls, and any other element
 * gives null.
 */
package com.intellij.ml.llm.kotlin.context

import com.intellij.ml.llm.context.VariableContext
import com.intellij.ml.llm.context.variablebuilder.VariableContextBuilder
import com.intellij.ml.llm.java.findUsages
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import org.jetbrains.kotlin.psi.KtNamedFunction
import org.jetbrains.kotlin.psi.KtParameter
import org.jetbrains.kotlin.psi.KtVariableDeclaration
import org.jetbrains.kotlin.psi.psiUtil.containingClass

@Suppress("UnstableApiUsage")
class KotlinVariableContextBuilder : VariableContextBuilder {
  override fun getVariableContext(psiElement: PsiElement, includeMethodContext: Boolean, includeClassContext: Boolean, gatherUsages: Boolean): VariableContext? {
    return when(psiElement) {
      is KtVariableDeclaration -> {
        // With strict set to true, getParentOfType skips the element itself. It returns null for a
        // property that is not inside any named function. Both include flags are passed through
        // unchanged.
        VariableContext(psiElement, psiElement.text, psiElement.name,
                        PsiTreeUtil.getParentOfType(psiElement, KtNamedFunction::class.java, true),
                        psiElement.containingClass(),
                        if (gatherUsages) psiElement.findUsages() else emptyList(),
                        includeMethodContext, includeClassContext)
      }
      is KtParameter -> {
        // For a lambda parameter, the walk up passes the function literal and reaches the nearest
        // outer named function, or gives null if there is none.
        VariableContext(psiElement, psiElement.text, psiElement.name,
                        PsiTreeUtil.getParentOfType(psiElement, KtNamedFunction::class.java, true),
                        psiElement.containingClass(),
                        if (gatherUsages) psiElement.findUsages() else emptyList(),
                        includeMethodContext, includeClassContext)
      }
      else -> {
        // Functions, classes and every other element kind fall through to null here.
        null
      }
    }
  }

}
