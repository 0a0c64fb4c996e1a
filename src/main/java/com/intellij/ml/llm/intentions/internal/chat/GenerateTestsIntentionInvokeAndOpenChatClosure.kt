/*
 * Runs the chat variant of test generation. Under a titled background progress it asks the
 * language support for a chat message about the element, then looks up the tool window with id
 * AIAssistant. It then switches to the EDT to run a follow-up closure built from the tool window,
 * scope, intention, file and message. If either lookup returns null, the progress ends quietly and
 * nothing is opened.
 */
package com.intellij.ml.llm.intentions.internal.chat

import com.intellij.ml.llm.LLMBundle
import com.intellij.ml.llm.core.LLMGenerateTestsChatSupport
import com.intellij.openapi.application.EDT
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.platform.ide.progress.withBackgroundProgress
import com.intellij.platform.util.progress.indeterminateStep
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Builds the chat message for `elementForTests` under a background progress and then,
 * on the EDT, hands it over to the AI Assistant tool window.
 */
internal class GenerateTestsIntentionInvokeAndOpenChatClosure(
  private val project: Project,
  private val languageSupport: LLMGenerateTestsChatSupport,
  private val elementForTests: PsiElement,
  private val aiAssistantScope: CoroutineScope,
  private val intention: GenerateTestsIntention,
  private val containingFile: PsiFile,
) : suspend (CoroutineScope) -> Unit {

  override suspend fun invoke(p1: CoroutineScope) {
    withBackgroundProgress(project, LLMBundle.message("intentions.chat.generate.tests.getting.context")) {
      // The message is built inside the progress block, so the user sees the progress title while
      // this possibly slow step runs.
      val message = indeterminateStep {
        languageSupport.getMessageForElement(elementForTests)
      } ?: return@withBackgroundProgress

      val toolWindow = ToolWindowManager.getInstance(project)
        .getToolWindow("AIAssistant") ?: return@withBackgroundProgress

      // Tool window work belongs on the EDT, so the switch happens only after the message has been
      // built in the background.
      withContext(Dispatchers.EDT,
                  GenerateTestsIntentionInvokeAndOpenChatClosure1x1x1(toolWindow, aiAssistantScope, project, intention,
                                                                      containingFile, message))
    }
  }
}
