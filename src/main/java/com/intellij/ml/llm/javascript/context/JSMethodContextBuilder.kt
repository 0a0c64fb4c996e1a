/*
 * Turns a JavaScript function into a MethodContext; any other PSI element gets null.
 */
package com.intellij.ml.llm.javascript.context

import com.intellij.lang.javascript.psi.JSFunction
import com.intellij.lang.javascript.psi.JSType
import com.intellij.lang.javascript.psi.util.JSUtils
import com.intellij.lang.javascript.refactoring.util.JSMemberInfo
import com.intellij.ml.llm.context.MethodContext
import com.intellij.ml.llm.context.methodbuilder.MethodContextBuilder
import com.intellij.psi.PsiElement

internal class JSMethodContextBuilder : MethodContextBuilder {
  override fun getMethodContext(psiElement: PsiElement, includeClassContext: Boolean, gatherUsages: Boolean): MethodContext? {
    // The return type is substituted and rendered as code text, or is null when absent; unnamed
    // parameters are dropped; usages are found only when gatherUsages is set, otherwise an empty
    // list is passed; includeClassContext is only forwarded.
    return when (psiElement) {
      is JSFunction -> MethodContext(
        psiElement,
        psiElement.text,
        psiElement.name,
        JSMemberInfo.getFunctionName(psiElement),
        JSUtils.getMemberContainingClass(psiElement),
        psiElement.language.displayName,
        psiElement.returnType?.substitute()?.getTypeText(JSType.TypeTextFormat.CODE),
        psiElement.parameters.mapNotNull { it.name },
        includeClassContext,
        if (gatherUsages) psiElement.findUsages() else emptyList()
      )
      else -> null
    }
  }
}
