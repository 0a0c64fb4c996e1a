package com.intellij.httpClient.http.request.authentication.oauth2

import com.intellij.openapi.ui.DialogWrapper
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

/**
 * Shows the browser dialog and tells whether it was closed with OK; runs on the EDT.
 */
internal class HttpClientOAuth2HandlerAcquireParametersFromBrowserDialogClosedWithOkClosure(
  private val browserDialog: Ref.ObjectRef<DialogWrapper>,
  private val handler: HttpClientOAuth2Handler,
) : suspend (CoroutineScope) -> Boolean {
  override suspend fun invoke(scope: CoroutineScope): Boolean = dialogClosedWithOk(handler, browserDialog)
}
