/*
 * Builds a chat request description and its chat creation context for a chat intention, returning
 * null as soon as any stage yields nothing. The prompt is computed under a read action. A step
 * then runs on the EDT, and only after that are the file and request built. Each stage needs the
 * previous stage's non-null result.
 */
package com.intellij.ml.llm.intentions.chat

import com.intellij.ml.llm.LLMBundle
import com.intellij.ml.llm.core.chat.session.ChatCreationContext
import com.intellij.model.Pointer
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.readAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.platform.util.progress.progressStep
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Runs the chat action: resolve prompt, run an EDT step, then build the request description and chat context. */
internal class AbstractChatIntentionPerformChatActionClosure2(
  private val target: Pointer<out ChatIntentionTarget>,
  private val intention: AbstractChatIntention,
  private val project: Project,
  private val editor: Editor,
) : suspend (CoroutineScope) -> Pair<AbstractChatIntention.RequestDescription, ChatCreationContext>? {
  override suspend fun invoke(scope: CoroutineScope): Pair<AbstractChatIntention.RequestDescription, ChatCreationContext>? {
    // The fractions 0.5 and 1.0 split progress into two halves. A null prompt, including one from
    // a target that no longer dereferences, ends the call before the EDT step runs.
    val prompt = progressStep(0.5, LLMBundle.message("intentions.ai.progress.prompt.step")) {
      readAction {
        target.dereference()?.let { intention.getPrompt(project, it) }
      }
    } ?: return null

    // withContext suspends until the EDT step finishes, so context building begins only afterward.
    withContext(Dispatchers.EDT, AbstractChatIntentionPerformChatActionClosure2x1(project))

    return progressStep(1.0, LLMBundle.message("intentions.ai.progress.context.step")) {
      // Returning null from the step lambda makes invoke return null, because the step's value is
      // the result.
      val file = readAction(AbstractChatIntentionPerformChatActionFileClosure2x2x1(target)) ?: return@progressStep null
      val request = intention.buildRequestDescription(project, editor, file, target, prompt) ?: return@progressStep null
      intention.getChatCreationContextFromMessage(editor, file, request)?.let { request to it }
    }
  }
}
