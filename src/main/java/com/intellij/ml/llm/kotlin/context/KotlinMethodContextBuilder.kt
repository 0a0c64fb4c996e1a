/*
 * Turns a Kotlin named function into a MethodContext that holds its text, name, signature,
 * enclosing class, language display name, return type text and parameter names. Usages are added
 * through findUsages when gatherUsages is set. Any other PSI element yields null.
 */
package com.intellij.ml.llm.kotlin.context

import com.intellij.ml.llm.context.MethodContext
import com.intellij.ml.llm.context.methodbuilder.MethodContextBuilder
import com.intellij.ml.llm.java.findUsages
import com.intellij.psi.PsiElement
import org.jetbrains.kotlin.idea.quickfix.createFromUsage.callableBuilder.getReturnTypeReference
import org.jetbrains.kotlin.psi.KtNamedFunction
import org.jetbrains.kotlin.psi.psiUtil.containingClass

@Suppress("UnstableApiUsage")
class KotlinMethodContextBuilder : MethodContextBuilder {
  override fun getMethodContext(psiElement: PsiElement, includeClassContext: Boolean, gatherUsages: Boolean): MethodContext? {
    if (psiElement is KtNamedFunction) {
      val psiFile = psiElement
      val methodText = psiFile.text
      val methodName = psiFile.name
      // The signature is the declaration text before the body, flattened to one line by
      // getSignatureString.
      val signature = psiFile.getSignatureString()
      val containingClass = psiFile.containingClass()
      val language = psiFile.language.displayName
      // The safe call keeps returnType null when the helper finds no return type reference.
      val returnType = getReturnTypeReference(psiFile)?.text
      // Parameters without a name are dropped by mapNotNull instead of being kept as nulls, so the
      // list can be shorter than the parameter count.
      val parameters = psiFile.valueParameters.mapNotNull { it.name }
      // usages is an empty list rather than null when gathering is off.
      val usages = if (gatherUsages) psiElement.findUsages() else emptyList()
      return MethodContext(psiElement, methodText, methodName, signature, containingClass, language, returnType, parameters, includeClassContext, usages)
    }
    else {
      // Elements other than named functions get no method context from this builder.
      return null
    }
  }
}
