package com.intellij.ml.llm.context

import com.intellij.ml.llm.context.variablebuilder.VariableContextBuilder
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.psi.PsiElement

/**
 * Asks the registered variable context builders in turn; the first that understands the element wins.
 */
class VariableContextProvider : LLMQueryContextProvider<PsiElement> {
  override fun from(element: PsiElement): LLMQueryContext {
    return EP_NAME.extensionList.firstNotNullOfOrNull { it.getVariableContext(element, false, false, false) }
           ?: EmptyQueryContext
  }

  companion object {
    val EP_NAME: ExtensionPointName<VariableContextBuilder> = ExtensionPointName.create("com.intellij.ml.llm.variableContextBuilder")
  }
}
