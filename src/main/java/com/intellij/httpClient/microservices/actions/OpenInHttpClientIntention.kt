/*
 * Offers an editor intention that turns a URL found in any non-HTTP-request file into HTTP Client
 * requests and opens them in an HTTP request editor. Both isAvailable and invoke first collect the
 * references of the element or one of its two nearest ancestors. invoke prefers a URL-path
 * reference that is at the end of a path, and otherwise falls back to a web reference whose raw
 * URL string Manager parses into scheme, authority and path. Manager.generateRequests is also
 * called by the inlay action: it opens the successful requests, or shows every error message as a
 * hint when there are none.
 */
package com.intellij.httpClient.microservices.actions

import com.intellij.codeInsight.intention.HighPriorityAction
import com.intellij.codeInsight.intention.PsiElementBaseIntentionAction
import com.intellij.httpClient.RestClientIcons
import com.intellij.httpClient.actions.generation.HttpRequestGenerationManager
import com.intellij.httpClient.actions.generation.HttpRequestPresentableError
import com.intellij.httpClient.actions.generation.HttpRequestUrlPathInfo
import com.intellij.httpClient.actions.generation.HttpRequestUrlsGenerationRequest
import com.intellij.httpClient.actions.generation.RequestUrlContextInfo
import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.executor.util.PartialResult
import com.intellij.httpClient.executor.util.unwrapErrors
import com.intellij.httpClient.executor.util.unwrapSuccess
import com.intellij.httpClient.http.request.HttpRequestLanguage
import com.intellij.httpClient.http.request.microservices.generationRequestsFromUrlPathContext
import com.intellij.httpClient.http.request.microservices.computeContextFor
import com.intellij.microservices.url.UrlConstants
import com.intellij.microservices.url.references.UrlPathReference
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.paths.WebReference
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Iconable
import com.intellij.openapi.util.NlsSafe
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiReference
import com.intellij.psi.util.parents
import com.intellij.refactoring.util.CommonRefactoringUtil
import javax.swing.Icon

/**
 * Intention action which provides an ability to generate request for online URL in HTTP Client file.
 * The action is available hovering on URL reference at the end of URL path, or hovering on the whole URL in references for web references.
 *
 * @see OpenInHttpUrlInlayAction
 */
class OpenInHttpClientIntention : PsiElementBaseIntentionAction(), Iconable, HighPriorityAction {
  override fun getText(): String =
    RestClientBundle.message("http.request.generate.request.in.http.client.action.message")

  override fun getFamilyName(): String =
    RestClientBundle.message("http.request.generate.request.in.http.client.action.message")

  override fun getIcon(flags: Int): Icon =
    RestClientIcons.Http_requests_filetype

  /**
   * Returns false so the platform does not wrap invoke in a write action.
   */
  override fun startInWriteAction(): Boolean = false

  /**
   * Rejects HTTP request files themselves, so the intention appears only in files of other
   * languages.
   */
  override fun checkFile(file: PsiFile?): Boolean =
    file != null && file.language != HttpRequestLanguage

  override fun isAvailable(project: Project, editor: Editor?, element: PsiElement): Boolean {
    // The references are computed here and again in invoke, because availability and invocation
    // are separate platform calls.
    val references = getSuspectReferences(element)
    val webReference = getWebReference(references)
    // The web-reference check is evaluated first and runs the full URL parsing, while the
    // path-reference check only looks for a matching reference.
    return isSuitableWebReference(webReference, project) ||
           getUrlPathReference(references) != null
  }

  /**
   * The intention is available if [WebReference] is in the references set, and requests can be generated from its URL.
   */
  private fun isSuitableWebReference(webReference: WebReference?, project: Project): Boolean {
    if (webReference == null || !webReference.isHttpRequestTarget()) return false
    // An unparsable URL yields a single Error result, so nothing survives unwrapSuccess and the
    // intention is not offered.
    val requests = Manager.generationRequestsFromUrl(project, webReference.getUrl()).unwrapSuccess()
    return requests.isNotEmpty()
  }

  private fun getSuspectReferences(element: PsiElement): Array<PsiReference> {
    // parents(true) starts with the element itself, so take(3) checks the element and at most two
    // ancestors. Only the first one that WebReference considers worthy supplies references; if
    // none qualifies, the result is an empty array.
    return element
             .parents(true)
             .take(3)
             .firstOrNull { WebReference.isWebReferenceWorthy(it) }
             ?.references
           ?: emptyArray()
  }

  /**
   * Only path references whose isAtEnd holds count, so a reference in the middle of a path enables
   * nothing here.
   */
  private fun getUrlPathReference(references: Array<PsiReference>): UrlPathReference? =
    references.filterIsInstance<UrlPathReference>().firstOrNull { it.isAtEnd() }

  private fun getWebReference(references: Array<PsiReference>): WebReference? =
    references.filterIsInstance<WebReference>().firstOrNull()

  override fun invoke(project: Project, editor: Editor?, element: PsiElement) {
    // An editor is needed both to open the generated requests and to anchor an error hint.
    if (editor == null) return
    val references = getSuspectReferences(element)
    val urlPathReference = getUrlPathReference(references)

    val requestsInfo: List<PartialResult<HttpRequestUrlsGenerationRequest, HttpRequestPresentableError>>
    // A suitable path reference wins over a web reference even when both are present.
    if (urlPathReference != null) {
      // A missing POM target or URL-path context ends the action silently, without an error hint.
      val unifiedPomTarget = urlPathReference.unifiedPomTarget ?: return
      val urlPathContext = unifiedPomTarget.context ?: return
      requestsInfo = generationRequestsFromUrlPathContext(project, urlPathContext, computeContextFor(urlPathReference, urlPathContext.contentTypes))
    }
    else {
      val webReference = getWebReference(references) ?: return
      requestsInfo = Manager.generationRequestsFromUrl(project, webReference.getUrl())
    }
    Manager.generateRequests(requestsInfo, project, editor)
  }

  object Manager {

    /**
     * All successful requests are opened with one call. Errors are collected and shown only when
     * no request succeeded, so errors that come alongside successes are not displayed.
     */
    internal fun generateRequests(
      requestsInfo: List<PartialResult<HttpRequestUrlsGenerationRequest, HttpRequestPresentableError>>,
      project: Project,
      editor: Editor
    ) {
      val requests = requestsInfo.unwrapSuccess()
      if (requests.isNotEmpty()) {
        HttpRequestGenerationManager(project).generateRequestsInHttpEditor(requests)
      }
      else {
        val messageContent = requestsInfo.unwrapErrors().concatErrors()
        CommonRefactoringUtil.showErrorHint(project, editor, messageContent, RestClientBundle.message("http.request.open.in.http.client.intention.error.title"), null)
      }
    }

    /**
     * Always returns a one-element list. The URL is parsed, path info is built for the GET method
     * only, and a scheme/authority context is added. Success and PartialSuccess are handled
     * identically at both steps, and the first Error from any step becomes the result.
     */
    fun generationRequestsFromUrl(project: Project, url: String): List<PartialResult<HttpRequestUrlsGenerationRequest, HttpRequestPresentableError>> {
      val result: PartialResult<HttpRequestUrlsGenerationRequest, HttpRequestPresentableError> = when (
        val parsingResult = parseWebReference(url)
      ) {
        is PartialResult.Success -> {
          val (scheme, authority, urlPath) = parsingResult.result
          when (val result = HttpRequestUrlPathInfo.create(project, urlPath, listOf("GET"))) {
            is PartialResult.Success -> {
              val urlInfo = result.result
              RequestUrlContextInfo.create(project, listOf(scheme), listOf(authority))
                .map { HttpRequestUrlsGenerationRequest(listOf(urlInfo), it) }
            }
            is PartialResult.PartialSuccess -> {
              val urlInfo = result.result
              RequestUrlContextInfo.create(project, listOf(scheme), listOf(authority))
                .map { HttpRequestUrlsGenerationRequest(listOf(urlInfo), it) }
            }
            is PartialResult.Error -> result
          }
        }
        is PartialResult.PartialSuccess -> {
          val (scheme, authority, urlPath) = parsingResult.result
          when (val result = HttpRequestUrlPathInfo.create(project, urlPath, listOf("GET"))) {
            is PartialResult.Success -> {
              val urlInfo = result.result
              RequestUrlContextInfo.create(project, listOf(scheme), listOf(authority))
                .map { HttpRequestUrlsGenerationRequest(listOf(urlInfo), it) }
            }
            is PartialResult.PartialSuccess -> {
              val urlInfo = result.result
              RequestUrlContextInfo.create(project, listOf(scheme), listOf(authority))
                .map { HttpRequestUrlsGenerationRequest(listOf(urlInfo), it) }
            }
            is PartialResult.Error -> result
          }
        }
        is PartialResult.Error -> parsingResult
      }
      return listOf(result)
    }

    /**
     * [WebReference] contains URL string which is not parsed and validated, we must do it ourselves.
     */
    private class WebReferenceParseError(override val message: String): HttpRequestPresentableError

    private fun parseWebReference(url: String): PartialResult<Triple<String, String, String>, WebReferenceParseError> {
      // Takes the first entry of HTTP_SCHEMES that the URL starts with, so the order of that list
      // decides the outcome when one scheme is a prefix of another.
      val scheme = UrlConstants.HTTP_SCHEMES
        .firstOrNull { url.startsWith(it) }
                   ?: return PartialResult.Error(
                     WebReferenceParseError(
                       RestClientBundle.message("http.request.open.in.http.client.intention.web.reference.scheme.error.message")))
      // A URL that consists of the scheme alone fails here with the authority message.
      val authorityAndPath = url.removePrefix(scheme).takeIf { it.isNotEmpty() } ?: return PartialResult.Error(
        WebReferenceParseError(
          RestClientBundle.message("http.request.open.in.http.client.intention.web.reference.authority.error.message")))
      // limit = 2 splits only at the first slash. For example, "host:8080/api/users" gives
      // authority "host:8080" and path "api/users", while "host" alone gives an empty path. The
      // path never keeps its leading slash.
      val parsedWebReference = authorityAndPath.split("/", limit = 2)
      // This function never returns PartialSuccess.
      return PartialResult.Success(Triple(scheme, parsedWebReference[0], parsedWebReference.getOrNull(1) ?: ""))
    }

    @NlsSafe
    private fun Iterable<HttpRequestPresentableError>.concatErrors(): String =
      joinToString(separator = "\n") { it.message }
  }
}
