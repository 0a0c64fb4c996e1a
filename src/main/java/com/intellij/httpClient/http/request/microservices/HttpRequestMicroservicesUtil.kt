/*
 * Turns the URL resolve requests of a UrlPathContext into HTTP request generation requests, one
 * per distinct request context. Paths are rendered through httpRequestUrlByUrlPath with
 * HTTP_REQUEST_RENDERER, so variables become double-brace placeholders and the URL starts with a
 * slash. Resolve requests are grouped by path, and each group gives a context-info and path-info
 * pair. Paths that share an equal context are then merged before their errors are aggregated.
 */
package com.intellij.httpClient.http.request.microservices

import com.intellij.httpClient.actions.generation.HttpRequestGenerationUtil
import com.intellij.httpClient.actions.generation.HttpRequestPresentableError
import com.intellij.httpClient.actions.generation.HttpRequestUrlPathInfo
import com.intellij.httpClient.actions.generation.HttpRequestUrlsGenerationRequest
import com.intellij.httpClient.actions.generation.RequestUrlContextInfo
import com.intellij.httpClient.executor.util.PartialResult
import com.intellij.microservices.url.UrlConstants
import com.intellij.microservices.url.UrlPath
import com.intellij.microservices.url.references.UrlPathContext
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.IntellijInternalApi
import com.intellij.util.concurrency.annotations.RequiresBackgroundThread
import org.jetbrains.annotations.ApiStatus

@JvmField
val HTTP_REQUEST_RENDERER: UrlPath.PathSegmentRenderer = object : UrlPath.PathSegmentRenderer {
  override fun visitVariable(variable: UrlPath.PathSegment.Variable): String {
    // A variable with no name falls back to the same placeholder that undefined segments get. For
    // example, variable id renders as {{id}}.
    return "{{${variable.variableName ?: "\$placeholder"}}}"
  }

  override fun visitUndefined(): String {
    return "{{\$placeholder}}"
  }
}

private const val TOOLTIP_ERROR_MAX_SIZE = 100

/**
 * Adds a leading slash only when the rendered path lacks one, so users/{{id}} becomes
 * /users/{{id}}.
 */
val UrlPath.httpRequestUrlByUrlPath: String
  get() = getPresentation(HTTP_REQUEST_RENDERER).let { if (it.startsWith("/")) it else "/$it" }

@ApiStatus.Internal
@IntellijInternalApi
@RequiresBackgroundThread
fun generationRequestsFromUrlPathContext(
  project: Project,
  urlPathContext: UrlPathContext,
  requestContext: RequestContextData,
): List<PartialResult<HttpRequestUrlsGenerationRequest, HttpRequestPresentableError>> {
  // A path group with no method hints is offered every method in UrlConstants.HTTP_METHODS. The
  // final groupBy merges paths whose context results are equal.
  val contextInfoToUrlPathInfo = urlPathContext.resolveRequests
    .distinct()
    .groupBy { it.path }
    .map { (urlPath, resolveRequests) ->
      RequestUrlContextInfo.create(
        project,
        resolveRequests.mapNotNull { it.schemeHint }.distinct(),
        resolveRequests.mapNotNull { it.authorityHint }.distinct(),

        requestContext,
        ) to
      HttpRequestUrlPathInfo.create(
        project,
        urlPath.httpRequestUrlByUrlPath,
        resolveRequests
          .mapNotNull { it.method }
          .ifEmpty { UrlConstants.HTTP_METHODS },
      )
    }
    .groupBy({ it.first }, { it.second })


  // Success and PartialSuccess are handled the same way. Each wraps the aggregated path infos with
  // the context's result.
  return contextInfoToUrlPathInfo.map { (urlContext, urlRequest) ->
    when (urlContext) {
      is PartialResult.Success -> {
        val requestUrlContext = urlContext.result
        HttpRequestGenerationUtil.aggregateErrors(urlRequest)
          .map { urlRequestList ->
            HttpRequestUrlsGenerationRequest(
              urlRequestList,
              requestUrlContext
            )

          }
      }
      is PartialResult.PartialSuccess -> {
        val requestUrlContext = urlContext.result
        HttpRequestGenerationUtil.aggregateErrors(urlRequest)
          .map { urlRequestList ->
            HttpRequestUrlsGenerationRequest(
              urlRequestList,
              requestUrlContext
            )
          }
      }
      is PartialResult.Error -> {
        // An error in the context skips path aggregation, and the error is returned unchanged.
        urlContext
      }

    }
  }

}
