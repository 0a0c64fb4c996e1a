/*
 * Turns URL targets found in code into HTTP client request-generation requests, and adds two small
 * editor helpers. Targets are split into non-HTTP and HTTP groups, and each target gets a request
 * context whose success or error stays paired with that target. Successful targets are grouped by
 * equal context, so each context yields one generation request. Context failures and per-path
 * failures are returned alongside the requests rather than thrown.
 */
package com.intellij.httpClient.http.request.microservices.endpoints

import com.intellij.codeInsight.template.impl.TemplateManagerImpl
import com.intellij.httpClient.actions.generation.HttpRequestUrlPathInfo
import com.intellij.httpClient.actions.generation.HttpRequestUrlsGenerationRequest
import com.intellij.httpClient.actions.generation.RequestUrlContextInfo
import com.intellij.httpClient.execution.common.RequestExecutionSupport
import com.intellij.httpClient.executor.util.partitionBySuccessAndErrors
import com.intellij.httpClient.executor.util.unwrapErrors
import com.intellij.httpClient.executor.util.unwrapSuccess
import com.intellij.httpClient.http.request.microservices.computeContextFor
import com.intellij.httpClient.http.request.microservices.httpRequestUrlByUrlPath
import com.intellij.microservices.url.Authority
import com.intellij.microservices.url.UrlConstants
import com.intellij.microservices.url.UrlTargetInfo
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Segment

/**
 * Treats the segment as half-open: with start 5 and end 10, offset 5 is inside and offset 10 is
 * not.
 */
fun Segment.contains(element: Int): Boolean {
  return if (element < endOffset) startOffset <= element else false;
}

/**
 * True only while a live template is running in this editor and has not yet finished.
 */
internal val Editor.hasTemplates: Boolean
  get() {
    val templateState = TemplateManagerImpl.getTemplateState(this)
    return templateState != null && !templateState.isFinished
  }

internal fun getGenerationRequestsFromUrlTargetInfos(
  project: Project,
  urlTargetInfos: List<UrlTargetInfo>
): FromUrlTargetInfosConversionResult {
  // Empty input returns a result with three empty lists.
  if (urlTargetInfos.isEmpty()) {
    return FromUrlTargetInfosConversionResult(emptyList(), emptyList(), emptyList())
  }
  // partition puts the matching targets first, so the non-HTTP group is the first value.
  val (nonHttpInfos, httpInfos) = urlTargetInfos.partition { it.hasKnownNonHttpMethod() }
  // Both the success and the error are tagged with their target, so failures can be reported
  // against it later.
  val nonHttpContexts = nonHttpInfos.map { urlInfo ->
    RequestUrlContextInfo.createNonHttp(project, urlInfo.schemes, urlInfo.onlyExactAuthorities(), computeContextFor(urlInfo))
      .map { urlInfo.withAdditionalInfo(it) }
      .mapError { urlInfo.withAdditionalInfo(it) }
  }
  val httpContexts = httpInfos.map { urlInfo ->
    RequestUrlContextInfo.create(project, urlInfo.schemes, urlInfo.onlyExactAuthorities(), computeContextFor(urlInfo))
      .map { urlInfo.withAdditionalInfo(it) }
      .mapError { urlInfo.withAdditionalInfo(it) }
  }
  val (validContexts, errorContexts) = partitionBySuccessAndErrors(httpContexts + nonHttpContexts)
  // Grouping by the context itself means targets whose contexts are equal end up in one generation
  // request.
  val urlsWithContexts =
    validContexts
      .groupBy { it.additionalInfo }
      .mapValues { (_, urlTargetsWithContexts) ->
        urlTargetsWithContexts.map { (urlTargetInfo, _) ->
          val httpRequestUrl = urlTargetInfo.path.httpRequestUrlByUrlPath
          // A target with no declared methods is offered with every HTTP method.
          val methods = urlTargetInfo.methods.ifEmpty { UrlConstants.HTTP_METHODS }
          HttpRequestUrlPathInfo.create(project, httpRequestUrl, methods).mapError { urlTargetInfo.withAdditionalInfo(it) }
        }
      }
  val invalidUrls = urlsWithContexts.values.flatMap { it.unwrapErrors() }
  // Each group keeps only its successful paths, so a group whose paths all failed still yields a
  // request with an empty list.
  val requests = urlsWithContexts.map { (urlEntry, httpRequestUrlPathInfos) ->
    HttpRequestUrlsGenerationRequest(httpRequestUrlPathInfos.unwrapSuccess(), urlEntry)
  }
  return FromUrlTargetInfosConversionResult(requests, errorContexts, invalidUrls)
}

/**
 * Non-exact authorities are dropped, so only the text of exact authorities reaches the context
 * builders.
 */
private fun UrlTargetInfo.onlyExactAuthorities(): List<String> =
  authorities.filterIsInstance<Authority.Exact>().map { it.text }

/**
 * A target is non-HTTP only if some method is executable by a request support and none is a
 * standard HTTP method. For example, a target with no methods, or with GET plus another supported
 * method, stays on the HTTP path.
 */
private fun UrlTargetInfo.hasKnownNonHttpMethod() =
  RequestExecutionSupport.All.allSupportedMethods().intersect(methods).isNotEmpty() && UrlConstants.HTTP_METHODS.intersect(methods).isEmpty()

private fun <T> UrlTargetInfo.withAdditionalInfo(additionalInfo: T) = UrlTargetInfoEx(this, additionalInfo)
