/*
 * Resolves the pending private-file choice with null when the popup closes without OK, so code
 * awaiting the deferred resumes; a confirmed choice is completed by the list step instead.
 */
package com.intellij.httpClient.http.request.environment.codeinsight

import com.intellij.openapi.ui.popup.JBPopupListener
import com.intellij.openapi.ui.popup.LightweightWindowEvent
import kotlinx.coroutines.CompletableDeferred

class HttpRequestEnvironmentAuthConfigLineMarkerProviderChoosePrivateFileClosure2x3x1 internal constructor(private val deferredPrivateFile: CompletableDeferred<FileChooseResult?>) : JBPopupListener {
  override fun onClosed(event: LightweightWindowEvent) {
    if (!event.isOk) {
      deferredPrivateFile.complete(null)
    }
  }
}
