/*
 * Launches, for an editor that has a project, a coroutine in the assistant service scope that ends
 * at once if the assistant is active. Otherwise it suspends on the auth state flow and then runs a
 * step on the EDT with the stored presentation. It returns that Job, which the caller can cancel,
 * or null when the editor has no project.
 */
package com.intellij.ml.llm.inspections

import com.intellij.ml.llm.LLMSuggestGenerationPresentation
import com.intellij.ml.llm.core.chat.services.AIAssistantServiceScope
import com.intellij.ml.llm.core.chat.ui.AIAssistantUIUtil
import com.intellij.ml.llm.core.grazieAPI.GrazieJbaAuthService
import com.intellij.openapi.application.EDT
import com.intellij.openapi.editor.Editor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.takeWhile

internal class EnterEmptyDocumentationHandlerGetSuggestInlayPresentationClosure(
  private val editor: Editor,
  private val suggestPresentation: LLMSuggestGenerationPresentation) : (LLMSuggestGenerationPresentation) -> Job? {
  /**
   * The argument is not read; the EDT step receives the presentation given to the constructor.
   */
  override fun invoke(it: LLMSuggestGenerationPresentation): Job? =
    editor.project?.let { project ->
      AIAssistantServiceScope.getScope(project).launch {
        if (AIAssistantUIUtil.isAssistantActive(project)) {
          return@launch
        }

        // wait until the auth state flow stops satisfying the predicate
        GrazieJbaAuthService.getInstance().authState
          .takeWhile(EnterEmptyDocumentationHandlerGetSuggestInlayPresentationClosure1x1x1x1(project))
          .collect()

        // Runs only after the auth wait above has ended.
        withContext(Dispatchers.EDT, EnterEmptyDocumentationHandlerGetSuggestInlayPresentationClosure1x1x1x2(suggestPresentation))
      }
    }
}
