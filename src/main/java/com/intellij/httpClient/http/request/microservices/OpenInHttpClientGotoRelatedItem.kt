package com.intellij.httpClient.http.request.microservices

import com.intellij.httpClient.actions.generation.HttpRequestGenerationManager
import com.intellij.httpClient.actions.generation.HttpRequestGenerationUtil
import com.intellij.httpClient.actions.generation.HttpRequestUrlsGenerationRequest
import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.navigation.GotoRelatedItem
import com.intellij.openapi.project.Project

/**
 * The Go to Related item of an endpoint's gutter mark: opens the requests generated for it in the
 * HTTP Client.
 */
class OpenInHttpClientGotoRelatedItem(
  private val project: Project,
  private val requests: List<HttpRequestUrlsGenerationRequest>,
) : GotoRelatedItem(null, RestClientBundle.message("http.request.open.in.http.client.related.group"), null) {
  override fun navigate() {
    HttpRequestGenerationManager(project).generateRequestsInHttpEditor(requests)
  }

  override fun getCustomName(): String = HttpRequestGenerationUtil.getRequestsPresentation(requests)
}
