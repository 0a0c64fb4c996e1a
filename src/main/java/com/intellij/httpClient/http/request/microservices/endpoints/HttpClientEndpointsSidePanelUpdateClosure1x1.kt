/*
 * Deferred computation that converts the captured URL target infos into generation requests for
 * the panel's project, and runs only when invoked.
 */
package com.intellij.httpClient.http.request.microservices.endpoints

import com.intellij.microservices.url.UrlTargetInfo

internal class HttpClientEndpointsSidePanelUpdateClosure1x1(
  private val panel: HttpClientEndpointsSidePanel,
  private val urlTargetInfos: List<UrlTargetInfo>,
) : () -> FromUrlTargetInfosConversionResult {
  override fun invoke(): FromUrlTargetInfosConversionResult = getGenerationRequestsFromUrlTargetInfos(panel.project, urlTargetInfos)
}
