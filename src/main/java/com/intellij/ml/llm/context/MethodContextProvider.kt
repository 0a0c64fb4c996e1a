package com.intellij.ml.llm.context

import com.intellij.ml.llm.context.methodbuilder.MethodContextBuilder
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.psi.PsiElement

/**
 * Asks the registered method context builders in turn; the first that understands the element wins.
 */
class MethodContextProvider(private val includeClassContext: Boolean = false) : LLMQueryContextProvider<PsiElement> {
  override fun from(element: PsiElement): LLMQueryContext {
    return EP_NAME.extensionList.firstNotNullOfOrNull { it.getMethodContext(element, includeClassContext, false) }
           ?: EmptyQueryContext
  }

  companion object {
    val EP_NAME: ExtensionPointName<MethodContextBuilder> = ExtensionPointName.create("com.intellij.ml.llm.methodContextBuilder")
  }
}
