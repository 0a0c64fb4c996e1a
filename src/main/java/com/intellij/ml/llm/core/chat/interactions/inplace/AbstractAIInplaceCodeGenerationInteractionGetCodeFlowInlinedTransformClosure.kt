/*
 * Feeds each text chunk from the source flow into the layout builder. After every chunk it emits
 * the complete list of code blocks parsed so far.
 */
package com.intellij.ml.llm.core.chat.interactions.inplace

import com.intellij.ml.llm.core.chat.layout.AIMessageLayouter
import com.intellij.ml.llm.core.chat.parts.CodePart
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class AbstractAIInplaceCodeGenerationInteractionGetCodeFlowInlinedTransformClosure(
  private val thisTransform: Flow<String>,
  private val layoutBuilder: AIMessageLayouter.Builder,
  private val collectAllCodeBlocks: () -> List<CodePart.Code>
) : suspend (FlowCollector<List<CodePart.Code>>) -> Unit {
  override suspend fun invoke(collector: FlowCollector<List<CodePart.Code>>) {
    thisTransform.collect { appendedText ->
      layoutBuilder.appendText(appendedText)
      // Each emission is a full snapshot, not only the new block, so a later list replaces an
      // earlier one. Chunks that still yield no block emit nothing.
      val allBlocks = collectAllCodeBlocks()
      if (allBlocks.isNotEmpty()) {
        collector.emit(allBlocks)
      }
    }
  }
}
