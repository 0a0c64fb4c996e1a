/*
 * Builds a gutter line marker that offers to open HTTP requests generated for a code element in
 * the HTTP client editor. Each builder holds a project and one
 * MaybeHttpRequestUrlsGenerationRequest. The tooltip, the click handler and the related-items list
 * each read that object's requests and errors only when the IDE calls them, not when the marker is
 * built. All three use the same precedence: a non-empty request list first, then errors, then
 * nothing. The constructor is private, so instances come only from the two companion factories.
 */
package com.intellij.httpClient.http.request.microservices

import com.intellij.codeInsight.daemon.GutterIconNavigationHandler
import com.intellij.codeInsight.daemon.RelatedItemLineMarkerInfo
import com.intellij.codeInsight.hint.HintUtil
import com.intellij.httpClient.actions.generation.HttpRequestGenerationManager
import com.intellij.httpClient.actions.generation.HttpRequestGenerationUtil
import com.intellij.httpClient.actions.generation.LazyHttpRequestUrlsGenerationRequests
import com.intellij.httpClient.actions.generation.MaybeHttpRequestUrlsGenerationRequest
import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.microservices.url.references.UrlPathContext
import com.intellij.navigation.GotoRelatedItem
import com.intellij.openapi.editor.markup.GutterIconRenderer
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.Balloon
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.util.NlsContexts
import com.intellij.openapi.util.NotNullFactory
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiElement
import com.intellij.ui.awt.RelativePoint
import com.intellij.util.Function
import com.intellij.util.NotNullFunction
import com.intellij.util.ui.JBUI
import javax.swing.Icon

open class OpenInHttpClientLineMarkerBuilder private constructor(
  private val project: Project,
  private val possibleRequests: MaybeHttpRequestUrlsGenerationRequest,
) {
  /**
   * Tooltip, click handler and targets are passed as callbacks, so the requests are read when the
   * IDE asks for them rather than here; the marker spans the whole text range of the anchor.
   */
  fun createLineMarkerInfo(anchor: PsiElement, icon: Icon): RelatedItemLineMarkerInfo<PsiElement> = RelatedItemLineMarkerInfo(
    /* element = */ anchor,
    /* range = */ anchor.textRange,
    /* icon = */ icon,
    /* tooltipProvider = */ tooltipAsFunction,
    /* navHandler = */ navigationHandler(),
    /* alignment = */ GutterIconRenderer.Alignment.LEFT,
    /* targetsSupplier = */ relatedItemsProvider().asFactory(),
  )

  /**
   * Ignores the element it receives and returns the same text that eagerTooltip computes.
   */
  private val tooltipAsFunction: Function<PsiElement, String>
    get() = Function {
      eagerTooltip
    }

  @get:NlsContexts.Tooltip
  val eagerTooltip: String
    get() {
      // With non-empty requests the tooltip lists them. With no requests but errors, it shows the
      // error message cut to at most 100 characters with no kept suffix. With neither, it shows
      // the empty-state message.
      return possibleRequests.requests.takeIf { it.isNotEmpty() }?.let { requests ->
        RestClientBundle.message("http.request.open.in.http.client.gutter.tooltip", HttpRequestGenerationUtil.getRequestsPresentation(requests))
      } ?: possibleRequests.errors?.let { errors ->
        RestClientBundle.message("http.request.generation.from.gutter.error", StringUtil.shortenTextWithEllipsis(errors.message, 100, 0, false))
      } ?: RestClientBundle.message("http.request.open.in.http.client.gutter.tooltip.empty")
    }

  /**
   * Open so that a subclass can replace what a click does. The default handler uses only the mouse
   * event and ignores the clicked element.
   */
  open fun navigationHandler(): GutterIconNavigationHandler<PsiElement> {
    return GutterIconNavigationHandler { e, _ ->
      val requests = possibleRequests.requests.takeIf { it.isNotEmpty() }
      if (requests != null) {
        HttpRequestGenerationManager(project).generateRequestsInHttpEditor(requests)
      }
      else {
        // When there are no requests and no errors, a click does nothing. Unlike the tooltip, the
        // balloon shows the full error message without shortening.
        possibleRequests.errors?.let { errors ->
          val hint = HintUtil.createErrorLabel(RestClientBundle.message("http.request.generation.from.gutter.error", errors.message))
          hint.border = JBUI.Borders.empty(2, 7)
          // The error balloon is placed above the click point and fades out after 3000 ms.
          JBPopupFactory.getInstance().createBalloonBuilder(hint)
            .setFadeoutTime(3000)
            .setFillColor(HintUtil.getErrorColor())
            .createBalloon()
            .show(RelativePoint(e), Balloon.Position.above)
        }
      }
    }
  }

  fun relatedItemsProvider(): RelatedItemsProviderBuilder = RelatedItemsProviderBuilder()

  /**
   * An inner class, so every conversion reads the enclosing builder's possibleRequests each time
   * it is invoked.
   */
  inner class RelatedItemsProviderBuilder {

    fun asFactory(): NotNullFactory<Collection<GotoRelatedItem>> {
      return NotNullFactory { asEagerItemsList() }
    }

    fun <T> asFunction(): NotNullFunction<T, Collection<GotoRelatedItem>> {
      return NotNullFunction { asEagerItemsList() }
    }

    // Yields at most one item, which wraps all requests together, and an empty list when there are
    // no requests.
    fun asEagerItemsList(): List<GotoRelatedItem> {
      return listOfNotNull(possibleRequests.requests.takeIf { it.isNotEmpty() }?.let { OpenInHttpClientGotoRelatedItem(project, it) })
    }
  }

  companion object {
    /**
     * Returns null for an empty context, so callers add no marker. The default request context
     * carries only the context's content types.
     */
    fun fromUrlPathContext(
      project: Project,
      urlPathContext: UrlPathContext,
      requestContext: RequestContextData = RequestContextData.OnlyContentTypes(urlPathContext.contentTypes),
    ): OpenInHttpClientLineMarkerBuilder? = if (urlPathContext.isEmpty) null else OpenInHttpClientLineMarkerBuilder(
      project = project,
      possibleRequests = LazyHttpRequestUrlsGenerationRequests {
        // The generation call runs inside the lambda handed to
        // LazyHttpRequestUrlsGenerationRequests rather than here in the factory.
        generationRequestsFromUrlPathContext(project, urlPathContext, requestContext)
      },
    )

    fun fromGenerationRequest(
      project: Project,
      request: MaybeHttpRequestUrlsGenerationRequest,
    ): OpenInHttpClientLineMarkerBuilder = OpenInHttpClientLineMarkerBuilder(
      project = project,
      possibleRequests = request,
    )
  }

}
