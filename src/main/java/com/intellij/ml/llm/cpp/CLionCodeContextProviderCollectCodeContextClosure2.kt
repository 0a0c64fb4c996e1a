/*
 * Runs the provider's related-definition lookup for the stored global context element, bounded by
 * the provider's heavy-operation timeout. It returns the resulting attachments together with an
 * optional pointer to the related declaration.
 */
package com.intellij.ml.llm.cpp

import com.intellij.ml.llm.core.chat.context.RelatedCodeChatAttachment
import com.intellij.openapi.progress.util.ProgressIndicatorUtils
import com.intellij.openapi.project.Project
import com.intellij.psi.SmartPsiElementPointer
import com.jetbrains.cidr.lang.psi.OCDeclaration

internal class CLionCodeContextProviderCollectCodeContextClosure2(
  private val provider: CLionCodeContextProvider,
  private val info: CLionCodeContextProvider.LLMCppElementInfo,
  private val project: Project,
)
  : () -> Pair<List<RelatedCodeChatAttachment>, SmartPsiElementPointer<OCDeclaration>?>? {
  override fun invoke(): Pair<List<RelatedCodeChatAttachment>, SmartPsiElementPointer<OCDeclaration>?>? {
    // The pointer dereference runs inside withTimeout too, so a null result can mean either that
    // the element no longer resolves or that the timeout stopped the work.
    return ProgressIndicatorUtils.withTimeout(provider.getHeavyOperationTimeout()) {
      val globalContextElement = info.globalContextElement.element ?: return@withTimeout null
      provider.processRelatedDefinition(globalContextElement, project, info.langString)
    }
  }
}
