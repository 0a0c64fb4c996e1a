/*
 * Reports true when the user is not authenticated or the assistant is not active for the captured
 * project.
 */
package com.intellij.ml.llm.inspections

import com.intellij.ml.llm.core.chat.ui.AIAssistantUIUtil
import com.intellij.ml.llm.core.grazieAPI.GrazieJbaAuthService
import com.intellij.openapi.project.Project

internal class EnterEmptyDocumentationHandlerGetSuggestInlayPresentationClosure1x1x1x1(
  private val project: Project
) : suspend (GrazieJbaAuthService.AuthState) -> Boolean {
  override suspend fun invoke(authState: GrazieJbaAuthService.AuthState): Boolean {
    // Short-circuits, so assistant activity is checked only for an authenticated state.
    return !authState.isAuthenticated() || !AIAssistantUIUtil.isAssistantActive(project)
  }
}
