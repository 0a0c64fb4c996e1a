/*
 * Runs when the text flow ends. It completes the layout builder and then emits the full list of
 * code blocks one last time.
 */
package com.intellij.ml.llm.core.chat.interactions.inplace

import com.intellij.ml.llm.core.chat.layout.AIMessageLayouter
import com.intellij.ml.llm.core.chat.parts.CodePart
import kotlinx.coroutines.flow.FlowCollector

internal class AbstractAIInplaceCodeGenerationInteractionGetCodeFlowClosure2(
  private val layoutBuilder: AIMessageLayouter.Builder,
  private val collectAllCodeBlocks: () -> List<CodePart.Code>
) : suspend (FlowCollector<List<CodePart.Code>>, Throwable?) -> Unit {
  override suspend fun invoke(collector: FlowCollector<List<CodePart.Code>>, @Suppress("UNUSED_PARAMETER") cause: Throwable?) {
    // The builder is completed before collecting, so the final snapshot reflects the finished
    // layout.
    layoutBuilder.complete()
    val allBlocks = collectAllCodeBlocks()
    // An empty list is never emitted, so collectors only receive non-empty snapshots.
    if (allBlocks.isNotEmpty()) {
      collector.emit(allBlocks)
    }
  }
}
