package com.intellij.ml.llm.core.grazieAPI

import com.intellij.ml.llm.core.license.agreement.AiAgreementManager
import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope

// Asks for EULA acceptance before logging in; returns whether it is accepted.
internal class GrazieJbaAuthServiceScheduleGrazieLogInClosure1x1(private val project: Project?) : suspend (CoroutineScope) -> Boolean {
  /**
   * The scope argument is never used; the dialog call suspends in the caller's coroutine instead
   * of launching into this scope.
   */
  override suspend operator fun invoke(scope: CoroutineScope): Boolean {
    val aiAgreementManager = AiAgreementManager.getInstance()
    // Passing true and returning the result directly lets the caller abort login when the EULA is
    // declined.
    return aiAgreementManager.showEulaAcceptanceDialogIfNecessary(project, true)
  }
}
