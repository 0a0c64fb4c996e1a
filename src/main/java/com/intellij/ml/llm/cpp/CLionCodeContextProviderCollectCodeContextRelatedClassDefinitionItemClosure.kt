/*
 * Builds at most one related-class attachment, bounded by the heavy-operation timeout. The
 * provider renders the class around the global context element, and that text is wrapped as a
 * related class definition attachment.
 */
package com.intellij.ml.llm.cpp

import com.intellij.ml.llm.core.chat.context.RelatedCodeChatAttachment
import com.intellij.openapi.progress.util.ProgressIndicatorUtils

internal class CLionCodeContextProviderCollectCodeContextRelatedClassDefinitionItemClosure(
  private val provider: CLionCodeContextProvider,
  private val elementInfo: CLionCodeContextProvider.LLMCppElementInfo,
) : () -> List<RelatedCodeChatAttachment>? {
  override fun invoke(): List<RelatedCodeChatAttachment>? {
    return ProgressIndicatorUtils.withTimeout(provider.getHeavyOperationTimeout()) {
      val globalContextElement = elementInfo.globalContextElement.element
                                 ?: return@withTimeout null

      // When no class representation is found, the let block is skipped and null is returned, not
      // an empty list.
      provider
        .extractParentClassRepresentation(globalContextElement, elementInfo.langString)
        ?.let {
          listOf(
            provider.createRelatedClassDefinitionAttachment(it)
          )
        }
    }
  }
}
