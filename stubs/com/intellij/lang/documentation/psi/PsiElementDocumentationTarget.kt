// Stand-in for the platform's PSI documentation target: the documentation of an element, asked for from another element.
package com.intellij.lang.documentation.psi

import com.intellij.platform.backend.documentation.DocumentationTarget
import com.intellij.psi.PsiElement

class PsiElementDocumentationTarget(val targetElement: PsiElement, val sourceElement: PsiElement?) : DocumentationTarget

fun createPsiDocumentationTarget(element: PsiElement, originalElement: PsiElement?): DocumentationTarget =
  PsiElementDocumentationTarget(element, originalElement)
