/*
 * Returns the code of each CodePart in the layout builder, in part order, skipping other parts; an
 * empty list means no code yet.
 */
package com.intellij.ml.llm.core.chat.interactions.inplace

import com.intellij.ml.llm.core.chat.layout.AIMessageLayouter
import com.intellij.ml.llm.core.chat.parts.CodePart

internal class AbstractAIInplaceCodeGenerationInteractionGetCodeFlowCollectAllCodeBlocksClosure(
  private val layoutBuilder: AIMessageLayouter.Builder
) : () -> List<CodePart.Code> {
  override fun invoke(): List<CodePart.Code> = layoutBuilder.parts.mapNotNull { (it as? CodePart)?.code }
}
