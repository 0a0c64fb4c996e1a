/*
 * Collects definitions of external symbols referenced from the related declaration found earlier,
 * as chat attachments, bounded by the provider's heavy-operation timeout. It needs the declaration
 * pointer produced by the related-definition step and the language string from the element info.
 */
package com.intellij.ml.llm.cpp

import com.intellij.ml.llm.core.chat.context.RelatedCodeChatAttachment
import com.intellij.openapi.progress.util.ProgressIndicatorUtils
import com.intellij.openapi.project.Project
import com.intellij.psi.SmartPsiElementPointer
import com.jetbrains.cidr.lang.psi.OCDeclaration

internal class CLionCodeContextProviderCollectCodeContextExternalSymbolDefinitionsItemsClosure(
  private val provider: CLionCodeContextProvider,
  private val relatedDefinitionDeclPointer: SmartPsiElementPointer<OCDeclaration>,
  private val elementInfo: CLionCodeContextProvider.LLMCppElementInfo,
  private val project: Project,
) : () -> List<RelatedCodeChatAttachment>? {
  override fun invoke(): List<RelatedCodeChatAttachment>? {
    return ProgressIndicatorUtils.withTimeout(provider.getHeavyOperationTimeout()) {
      // A declaration that no longer resolves yields null rather than an empty list.
      val relatedDefinitionDecl = relatedDefinitionDeclPointer.element ?: return@withTimeout null
      provider.extractExternalSymbolsDefinitions(relatedDefinitionDecl, project, elementInfo.langString)
    }
  }
}
