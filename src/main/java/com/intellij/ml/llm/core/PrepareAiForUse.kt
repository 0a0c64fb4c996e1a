package com.intellij.ml.llm.core

import com.intellij.ml.llm.core.chat.AIAssistantToolWindowFactory
import com.intellij.ml.llm.core.chat.ui.AIAssistantUIUtil
import com.intellij.openapi.application.EDT
import com.intellij.openapi.project.Project
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Whether the assistant can serve a request in [project] now: nothing turns it off there and the user is signed in to the
 * AI service. Otherwise the assistant's tool window is shown, where the user signs in or sees why it is off.
 */
suspend fun prepareAiForUse(project: Project): Boolean {
  if (AIAssistantUIUtil.isAssistantActive(project)) return true
  withContext(Dispatchers.EDT) {
    AIAssistantToolWindowFactory.getToolWindow(project)?.show()
  }
  return false
}
