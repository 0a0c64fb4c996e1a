/*
 * Empties the document of the panel's HTTP client editor, then commits it so the PSI matches the
 * new text.
 */
package com.intellij.httpClient.http.request.microservices.endpoints

import com.intellij.psi.PsiDocumentManager

internal class HttpClientEndpointsSidePanelAddRequestsAddRequestsToFileCommandClosure2x1x1(private val panel: HttpClientEndpointsSidePanel) : () -> Unit {
  override fun invoke() {
    panel.myHttpClientEditor.document.setText("")
    // Without this commit, the PSI would still hold the old requests until the next commit.
    PsiDocumentManager.getInstance(panel.project).commitDocument(panel.myHttpClientEditor.document)
  }
}
