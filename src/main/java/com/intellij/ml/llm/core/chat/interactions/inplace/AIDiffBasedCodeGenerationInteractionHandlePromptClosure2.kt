/*
 * Streams generated code into an open diff. Each list of code blocks the flow emits goes through
 * the response applier, which returns the merged text. That text is written into the message
 * document on the EDT under a write action, and the diff viewer stored on the request then
 * rediffs. When the flow ends, the applier's complete() returns the final text, which is written
 * the same way. The shared hasModifications reference keeps the first-diff activity event from
 * firing again once it is set.
 */
package com.intellij.ml.llm.core.chat.interactions.inplace

import com.intellij.diff.contents.DocumentContent
import com.intellij.ml.llm.core.chat.parts.CodePart
import com.intellij.ml.llm.core.diff.AIDiffKeys
import com.intellij.ml.llm.core.diff.AIDiffRequest
import com.intellij.ml.llm.core.diff.AIResponseApplier
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.WriteAction

import java.util.concurrent.atomic.AtomicReference

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext

internal class AIDiffBasedCodeGenerationInteractionHandlePromptClosure2(
  private val aiResponseApplier: AIResponseApplier,
  private val hasModifications: AtomicReference<Boolean?>,
  private val interaction: AIDiffBasedCodeGenerationInteraction,
  private val diffRequest: AIDiffRequest,
  private val messageContent: DocumentContent,
) : suspend (CoroutineScope, Flow<List<CodePart.Code>>) -> Unit {
  override suspend fun invoke(scope: CoroutineScope, codeFlow: Flow<List<CodePart.Code>>) {
    val collector = FlowCollector<List<CodePart.Code>> { codeBlocks ->
      val text: CharSequence = aiResponseApplier.apply(codeBlocks)
      interaction.updateProgress(aiResponseApplier)
      // A null reference counts the same as false, so the event fires on the first emission where
      // the applier reports modifications.
      if (hasModifications.get() != true && aiResponseApplier.hasModifications) {
        interaction.requestActivity?.firstDiffShown()
        hasModifications.set(true)
      }
      // Setting the document text needs the EDT and a write action. The safe call skips rediffing
      // when no viewer is attached to the request.
      withContext(Dispatchers.EDT) {
        WriteAction.run<Throwable> { messageContent.document.setText(text) }
        diffRequest.getUserData(AIDiffKeys.AI_DIFF_VIEWER)?.rediff(true)
      }
    }
    codeFlow.collect(collector)
    // After collection ends, complete() gives the final text. This path reports the event but does
    // not set the flag.
    val text: CharSequence = aiResponseApplier.complete()
    if (hasModifications.get() != true && aiResponseApplier.hasModifications) {
      interaction.requestActivity?.firstDiffShown()
    }
    withContext(Dispatchers.EDT) {
      WriteAction.run<Throwable> { messageContent.document.setText(text) }
      diffRequest.getUserData(AIDiffKeys.AI_DIFF_VIEWER)?.rediff(true)
    }
  }
}
