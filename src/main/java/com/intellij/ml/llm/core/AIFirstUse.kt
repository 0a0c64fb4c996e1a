/*
 * Decides whether AI features may run for a project. When the mock-response registry flag is on,
 * both checks pass at once. Otherwise they wait for the auth service to finish initializing, fail
 * if the user is not authenticated, and ask for data-sharing consent if needed before passing.
 * prepareAiForUse also opens the assistant tool window when authentication fails.
 */
package com.intellij.ml.llm.core

import com.intellij.ml.llm.LLMBundle
import com.intellij.ml.llm.core.chat.AIAssistantToolWindowFactory
import com.intellij.ml.llm.core.grazieAPI.GrazieJbaAuthService
import com.intellij.ml.llm.core.grazieAPI.GrazieJbaAuthService.AuthState
import com.intellij.ml.llm.core.statistics.llmc.askDataSharingConsentIfNeeded
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.registry.Registry
import com.intellij.platform.ide.progress.runWithModalProgressBlocking
import com.intellij.util.concurrency.annotations.RequiresEdt
import kotlinx.coroutines.delay

@RequiresEdt
fun prepareAiForUse(project: Project): Boolean {
  if (isMockResponseEnabled()) return true

  if (!GrazieJbaAuthService.getInstance().waitAndGetAuthStatus(project = project).isAuthenticated()) {
    // Unlike isAiReadyForUse, this failure path also brings up the tool window before returning
    // false.
    AIAssistantToolWindowFactory.activateToolWindow(project)
    return false
  }

  project.askDataSharingConsentIfNeeded()

  return true
}

fun isAiReadyForUse(project: Project): Boolean {
  if (isMockResponseEnabled()) return true

  if (!GrazieJbaAuthService.getInstance().waitAndGetAuthStatus(project = project).isAuthenticated()) {
    return false
  }

  project.askDataSharingConsentIfNeeded()

  return true
}

fun isMockResponseEnabled(): Boolean {
  return Registry.`is`("llm.enable.mock.response")
}

fun GrazieJbaAuthService.waitAndGetAuthStatus(project: Project): AuthState {
  // When initialization has already finished, there is no modal progress. Otherwise the calling
  // thread blocks until the 100 ms polling loop ends.
  if (!isInitialized.value) {
    // Poll until the auth service finishes initializing, showing a modal progress meanwhile
    runWithModalProgressBlocking(project, LLMBundle.message("progress.title.checking.ai.assistant.auth")) {
      while (!isInitialized.value) {
        delay(100)
      }
    }
  }
  // This value is read only after initialization, so it reflects the completed auth check.
  return authState.value
}
