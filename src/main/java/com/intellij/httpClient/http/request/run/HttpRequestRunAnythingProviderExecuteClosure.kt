/*
 * Runs the debug-executor path of the provider as a suspending block. It first reads the
 * environment names of the request's file, then picks either the given action or one built for
 * those environments. Finally it switches to the EDT and invokes that action through
 * provider.executeAction.
 */
package com.intellij.httpClient.http.request.run

import com.intellij.httpClient.http.request.environment.HttpClientEnvironmentsProvider
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.smartReadAction
import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class HttpRequestRunAnythingProviderExecuteClosure(
  private val project: Project,
  private val value: AnAction,
  private val request: HttpRequest,
  private val provider: HttpRequestRunAnythingProvider,
  private val newDataContext: DataContext,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    // smartReadAction waits for smart mode, so the environment lookup does not run while indices
    // are being built.
    val environments = smartReadAction(project) {
      HttpClientEnvironmentsProvider.provideEnvironments(request.containingFile).asListOfNames()
    }
    // without environments the original action is run as is
    val action = if (environments.isEmpty()) {
      value
    }
    else {
      // Only the first action provided for the environments is run; first() throws if none is
      // provided.
      smartReadAction(project) {
        HttpRequestActionsProvider.wrapToActionOrGroup(
          HttpRequestActionsProvider.getRunWithEnvActionsProvider(),
          HttpRequestExecutorExtensionFactory.getRunExtension(),
        ).provideActions(request, environments).first()
      }
    }
    // Only the invocation runs on the EDT; both reads above run on the scope's dispatcher.
    withContext(Dispatchers.EDT) {
      provider.executeAction(newDataContext, action)
    }
  }
}
