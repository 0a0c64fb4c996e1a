/*
 * Supplies a throwable handler that ignores every exception it receives.
 */
package com.intellij.ml.llm.core.chat.ui

internal object AIAssistantSelectPlanPanelCreateGrazieLogInExceptionHandlerContentClosure : (Throwable) -> Unit {
  override fun invoke(it: Throwable) {}
}
