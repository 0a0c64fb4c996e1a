/*
 * Wraps a name check as a coroutine lambda that yields a Boolean for the given project, element
 * and name.
 */
package com.intellij.ml.llm.kotlin.refactorings

import com.intellij.openapi.application.smartReadAction
import com.intellij.openapi.progress.blockingContextToIndicator
import com.intellij.openapi.project.Project
import com.intellij.platform.util.progress.withRawProgressReporter
import com.intellij.psi.PsiElement
import kotlinx.coroutines.CoroutineScope

internal class KotlinNameSuggestionContextProviderIsNameAlreadyUsedClosure2(
  private val project: Project,
  private val element: PsiElement,
  private val name: String,
) : suspend (CoroutineScope) -> Boolean {
  // Runs the name check in a smart read action, bridging the coroutine progress to an indicator
  override suspend fun invoke(scope: CoroutineScope): Boolean = withRawProgressReporter {
    // smartReadAction waits until indexing finishes and then holds a read lock, so the inner check
    // can use resolve and index queries.
    smartReadAction(project) {
      // The Boolean is whatever the nested closure returns when it runs as blocking code under the
      // reporter's progress indicator.
      blockingContextToIndicator(KotlinNameSuggestionContextProviderIsNameAlreadyUsedClosure2x1x1x1(element, name))
    }
  }
}
