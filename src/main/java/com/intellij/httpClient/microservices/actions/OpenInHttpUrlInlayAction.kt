/*
 * Inlay hint action for a URL path that builds HTTP Client requests from the hint's URL-path
 * context and hands them to the intention's Manager.generateRequests, which opens them or shows
 * the errors. It is offered only when every scheme in the hint's context is an HTTP scheme. The
 * request context comes from the PSI reference the hint is attached to when that can still be
 * resolved; otherwise it is built from the content types alone.
 */
package com.intellij.httpClient.microservices.actions

import com.intellij.httpClient.RestClientIcons
import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.http.request.microservices.RequestContextData
import com.intellij.httpClient.http.request.microservices.computeContextFor
import com.intellij.httpClient.http.request.microservices.generationRequestsFromUrlPathContext
import com.intellij.microservices.url.UrlConstants
import com.intellij.microservices.url.inlay.UrlPathInlayAction
import com.intellij.microservices.url.inlay.UrlPathInlayHint
import com.intellij.microservices.utils.URL_INLAY_ACTION_TRIGGERED_EVENT
import com.intellij.microservices.utils.URL_INLAY_GENERATE_REQUEST_ACTION_ID
import com.intellij.microservices.utils.getLastUrlPathReference
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiFile
import java.awt.event.MouseEvent
import javax.swing.Icon

/**
 * Inlay action which generates HTTP Client requests for the URL path of the hint.
 *
 * @see OpenInHttpClientIntention
 */
class OpenInHttpUrlInlayAction : UrlPathInlayAction {
  override fun getIcon(): Icon =
    RestClientIcons.Http_requests_filetype

  override fun getName(): String =
    RestClientBundle.message("http.request.generate.request.in.http.client.action.message")

  override fun actionPerformed(file: PsiFile, editor: Editor, urlPathInlayHint: UrlPathInlayHint, mouseEvent: MouseEvent) {
    // Without a project the click does nothing, and no usage event is logged.
    val project = editor.project ?: return
    // The usage event is logged before generation, so it is recorded even if generation yields
    // only errors.
    URL_INLAY_ACTION_TRIGGERED_EVENT.log(project, URL_INLAY_GENERATE_REQUEST_ACTION_ID)
    val requestsInfo = generationRequestsFromUrlPathContext(
      project,
      urlPathInlayHint.context,
      computeRequestContext(urlPathInlayHint)
    )
    OpenInHttpClientIntention.Manager.generateRequests(requestsInfo, project, editor)
  }

  private fun computeRequestContext(urlPathInlayHint: UrlPathInlayHint): RequestContextData {
    // If the hint is no longer attached, its pointer no longer dereferences, or no URL-path
    // reference is found, the context falls back to the hint's content types only.
    val urlPathReference = urlPathInlayHint
                             .attachedTo
                             ?.dereference()
                             ?.getLastUrlPathReference()
                           ?: return RequestContextData.OnlyContentTypes(urlPathInlayHint.context.contentTypes)

    return computeContextFor(urlPathReference, urlPathInlayHint.context.contentTypes)
  }

  override fun isAvailable(file: PsiFile, urlPathInlayHint: UrlPathInlayHint): Boolean {
    // all() is true for an empty list, so a context with no schemes still counts as available.
    return urlPathInlayHint
             .context
             .schemes
             .all { it in UrlConstants.HTTP_SCHEMES }
  }
}
