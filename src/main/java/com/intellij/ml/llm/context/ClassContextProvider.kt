package com.intellij.ml.llm.context

import com.intellij.ml.llm.context.classbuilder.ClassContextBuilder
import com.intellij.psi.PsiElement

/**
 * Asks the registered class context builders in turn; the first that understands the element wins.
 */
class ClassContextProvider(private val includeMethodBodies: Boolean = true) : LLMQueryContextProvider<PsiElement> {
  override fun from(element: PsiElement): LLMQueryContext {
    val context = ClassContextBuilder.EP_NAME.extensionList.firstNotNullOfOrNull { it.getClassContext(element, false) }
                  ?: return EmptyQueryContext
    return context.copy(includeMethodBodies = includeMethodBodies)
  }
}
