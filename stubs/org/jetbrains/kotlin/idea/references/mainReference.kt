// Stand-in for the Kotlin plug-in's mainReference: the reference a Kotlin reference expression carries.
package org.jetbrains.kotlin.idea.references

import com.intellij.psi.PsiReference
import org.jetbrains.kotlin.psi.KtNameReferenceExpression
import org.jetbrains.kotlin.psi.KtReferenceExpression

val KtReferenceExpression.mainReference: PsiReference
  get() = reference ?: throw IllegalStateException("a reference expression carries a reference: $text")

val KtNameReferenceExpression.mainReference: PsiReference
  get() = reference ?: throw IllegalStateException("a simple name carries a reference: $text")
