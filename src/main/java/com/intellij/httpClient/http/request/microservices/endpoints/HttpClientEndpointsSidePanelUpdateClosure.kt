/*
 * Refreshes the endpoints side panel from the current selection. The class is itself a suspend
 * function taking a coroutine scope: it reads the selected HTTP URL targets from the data context,
 * builds generation requests inside a smart read action, then moves to the EDT to clear
 * highlighters and either empty the panel or show the editor and add the requests.
 */
package com.intellij.httpClient.http.request.microservices.endpoints

import com.intellij.microservices.utils.ENDPOINTS_HTTP_CLIENT_ACTIVATED_EVENT
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.smartReadAction
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class HttpClientEndpointsSidePanelUpdateClosure(
  private val dataContext: DataContext,
  private val panel: HttpClientEndpointsSidePanel,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    val urlTargetInfos = getSelectedHttpUrlTargetInfo(dataContext).toList()
    // Only the first component of the read-action result is used; smartReadAction defers the
    // computation until indexing has finished.
    val (generationRequests) = smartReadAction(panel.project, HttpClientEndpointsSidePanelUpdateClosure1x1(panel, urlTargetInfos))
    // Swing components must be changed on the event dispatch thread.
    withContext(Dispatchers.EDT) {
      panel.removeHighlighters()
      if (generationRequests.isEmpty()) {
        panel.component.removeAll()
      }
      else {
        // the editor is created lazily, so it may not be initialized yet
        val httpClientEditor = try {
          panel.myHttpClientEditor
        }
        catch (_: UninitializedPropertyAccessException) {
          null
        }
        // The activation event is logged only when the editor is about to become visible, so
        // updates while it is already showing do not log again.
        if (httpClientEditor != null) {
          if (!httpClientEditor.editor.component.isShowing) {
            ENDPOINTS_HTTP_CLIENT_ACTIVATED_EVENT.log(panel.project)
            panel.showEditor()
          }
        }
        else {
          ENDPOINTS_HTTP_CLIENT_ACTIVATED_EVENT.log(panel.project)
          panel.showEditor()
        }
        panel.addRequests(generationRequests)
      }
      // Required after adding or removing children so the layout and display reflect the new
      // contents.
      panel.component.revalidate()
      panel.component.repaint()
    }
  }
}
