/*
 * Runs once an AI message is available. It builds a layout for the message, gets a flow of code
 * blocks from the interaction's getCodeFlow and hands that flow to the callback in the given
 * scope. Afterwards it records on the interaction whether any code part was produced.
 */
package com.intellij.ml.llm.core.chat.interactions.inplace

import com.intellij.ml.llm.core.chat.layout.AIMessageLayouter
import com.intellij.ml.llm.core.chat.messages.CompletableMessage
import com.intellij.ml.llm.core.chat.parts.CodePart
import com.intellij.ml.llm.core.codeGeneration.AICodeGenerationResult
import com.intellij.ml.llm.core.codeGeneration.AICodeGenerationStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

internal class AbstractAIInplaceCodeGenerationInteractionDoAIRequestClosure3(
  private val callback: suspend CoroutineScope.(Flow<List<CodePart.Code>>) -> Unit,
  private val receiver: AbstractAIInplaceCodeGenerationInteraction,
) : suspend (CoroutineScope, CompletableMessage) -> Unit {
  override suspend fun invoke(scope: CoroutineScope, message: CompletableMessage) {
    val layoutBuilder = AIMessageLayouter.getInstance().createLayoutBuilder(message)
    val flow = receiver.getCodeFlow(message, layoutBuilder)
    // The suspend callback finishes before the check below. So the check sees the parts that
    // layoutBuilder gathered while the flow was consumed.
    callback(scope, flow)

    // Without any code part, the first part's text is reported as the reason
    val noCode = layoutBuilder.parts.none { it is CodePart }
    if (noCode) {
      // If the builder holds no parts at all, part is null and the result carries a null reason.
      val part = layoutBuilder.parts.firstOrNull()
      receiver.lastResult = AICodeGenerationResult(AICodeGenerationStatus.NO_CODE_GENERATED, part?.textContent)
    }
    else {
      receiver.lastResult = AICodeGenerationResult(AICodeGenerationStatus.CODE_GENERATED)
    }
  }
}
