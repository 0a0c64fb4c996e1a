/*
 * Adds run icons to the gutter for HTTP requests shown in an embedded HTTP client editor. Elements
 * outside such an editor, or not a request's run anchor, get no marker. Otherwise the code chooses
 * between two markers. The enabled marker submits its request by position when clicked. The
 * disabled marker shows a layered invalid icon and a tooltip asking for variables to be
 * substituted. The disabled marker is chosen when the editor has templates, when the container
 * rejects the request, or when the request contains placeholders.
 */
package com.intellij.httpClient.http.request.microservices.endpoints

import com.intellij.codeInsight.daemon.LineMarkerInfo
import com.intellij.codeInsight.daemon.LineMarkerProviderDescriptor
import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.http.request.HttpRequestPlaceholderUtil
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.httpClient.http.request.run.HttpRequestLineMarkerProvider
import com.intellij.icons.AllIcons
import com.intellij.openapi.editor.markup.GutterIconRenderer
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.ui.LayeredIcon
import javax.swing.Icon

class EmbeddedHttpClientEditorRunLineMarkerProvider : LineMarkerProviderDescriptor() {
  override fun getName(): String = RestClientBundle.message("rest.client.request.run.request.tooltip")
  override fun getIcon(): Icon = AllIcons.RunConfigurations.TestState.Run

  override fun getLineMarkerInfo(element: PsiElement): LineMarkerInfo<*>? {
    val embeddedHttpClientEditor = EmbeddedHttpClientEditor.getEmbeddedHttpClientEditor(element) ?: return null
    // Both checks must pass; the editor lookup runs first and its result is reused below.
    if (!HttpRequestLineMarkerProvider.isHttpRequestRunElement(element)) return null
    return getLineMarkerInfo(embeddedHttpClientEditor, element)
  }

  private fun getLineMarkerInfo(embeddedHttpClientEditor: EmbeddedHttpClientEditor, element: PsiElement): LineMarkerInfo<*>? {
    // The search is strict, so it looks only at ancestors; an element with no enclosing request
    // gets no marker.
    val httpRequest = PsiTreeUtil.getParentOfType(element, HttpRequest::class.java, true) ?: return null
    if (embeddedHttpClientEditor.editor.hasTemplates) return createDisabledLineMarkerInfo(element)
    // The check is written as != false, so a missing container or a null answer counts as valid.
    // For example, with no container, null != false is true, and only the placeholder check
    // decides.
    return if (embeddedHttpClientEditor.container?.isRequestValid(httpRequest) != false && !HttpRequestPlaceholderUtil.containsPlaceholder(httpRequest))
      createEnabledLineMarkerInfo(embeddedHttpClientEditor, httpRequest, element)
    else
      createDisabledLineMarkerInfo(element)
  }

  private fun createEnabledLineMarkerInfo(
    embeddedHttpClientEditor: EmbeddedHttpClientEditor,
    httpRequest: HttpRequest,
    element: PsiElement
  ): LineMarkerInfo<PsiElement>? {
    // The index comes from matching each listed request against this PSI request. If nothing
    // matches, no marker is shown at all. The click passes requestIndex + 1, so the request at
    // index 0 is submitted as 1.
    val requestIndex = embeddedHttpClientEditor.getRequests().withIndex().firstOrNull { it.value.request == httpRequest }?.index ?: return null

    return LineMarkerInfo(
      element,
      element.textRange,
      AllIcons.RunConfigurations.TestState.Run,
      { RestClientBundle.message("rest.client.request.run.request.tooltip") },
      { _, _ -> embeddedHttpClientEditor.submitRequest(requestIndex + 1) },
      GutterIconRenderer.Alignment.CENTER,
      { RestClientBundle.message("rest.client.request.run.request.tooltip") }
    )
  }

  /**
   * The click handler does nothing, so this marker only signals, through its icon and tooltip, why
   * the request cannot run.
   */
  private fun createDisabledLineMarkerInfo(element: PsiElement): LineMarkerInfo<*> = LineMarkerInfo(
    element,
    element.textRange,
    LayeredIcon.layeredIcon {
      arrayOf(
        AllIcons.RunConfigurations.TestState.Run,
        AllIcons.RunConfigurations.InvalidConfigurationLayer
      )
    },
    { RestClientBundle.message("http.request.endpoints.tab.substitute.variables.to.run.tooltip") },
    { _, _ -> },
    GutterIconRenderer.Alignment.CENTER,
    { RestClientBundle.message("http.request.endpoints.tab.substitute.variables.to.run.tooltip") }
  )
}
