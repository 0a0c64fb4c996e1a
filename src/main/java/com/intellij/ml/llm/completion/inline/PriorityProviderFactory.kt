/*
 * Plugins implement this extension point to supply suspend scorers that rank PSI elements or
 * strings as Double priorities for a given completion context.
 */
package com.intellij.ml.llm.completion.inline

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.psi.PsiElement

interface PriorityProviderFactory {
  fun createPsiPriorityProvider(completionContext: String): (suspend (PsiElement) -> Double)?

  fun createPriorityProvider(completionContext: String): (suspend (String) -> Double)?

  fun downloadArtifactsIfNecessary();

  /**
   * Callers enumerate the registered factories through EP_NAME.
   */
  companion object {
    val EP_NAME: ExtensionPointName<PriorityProviderFactory> =
      ExtensionPointName("com.intellij.inlineCompletionPriorityProviderFactory")
  }
}
