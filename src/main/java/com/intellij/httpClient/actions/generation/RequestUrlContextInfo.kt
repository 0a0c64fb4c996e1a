/*
 * Holds the URL schemes and authorities offered when generating a request, together with its
 * request context data, and builds instances from raw input lists. The create and createNonHttp
 * factories split inputs into valid and wrong entries. They return Error when every supplied
 * scheme or every supplied authority is wrong, PartialSuccess when only some are, and Success
 * otherwise. notEmpty later fills an empty scheme or authority list with defaults while keeping
 * the HTTP or non-HTTP kind.
 */
package com.intellij.httpClient.actions.generation

import com.intellij.httpClient.executor.util.PartialResult
import com.intellij.httpClient.http.request.microservices.RequestContextData
import com.intellij.microservices.url.UrlConstants
import com.intellij.openapi.project.Project

sealed class RequestUrlContextInfo(
  val schemes: List<String>,
  val authorities: List<String>,
  val requestContextData: RequestContextData,
) {
  /**
   * Scheme-major product by plain string concatenation, lazily recomputed on each access: schemes
   * [a, b] and authorities [x, y] yield ax, ay, bx, by.
   */
  val authoritiesWithScheme: Iterable<String> get() = schemes.asSequence().flatMap { scheme -> authorities.asSequence().map { scheme + it } }.asIterable()
  val onlyOneAuthorityWithScheme: Boolean
    get() = schemes.size == 1 && authorities.size == 1

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    // Because runtime classes must match, an HTTP and a non-HTTP instance with identical lists are
    // never equal.
    if (javaClass != other?.javaClass) return false

    other as RequestUrlContextInfo

    if (schemes != other.schemes) return false
    if (requestContextData != other.requestContextData) return false
    return authorities == other.authorities
  }

  override fun hashCode(): Int {
    var result = schemes.hashCode()
    result = 31 * result + authorities.hashCode()
    result = 31 * result + requestContextData.hashCode()
    return result
  }

  override fun toString(): String {
    // Only the two content-type variants contribute content types; any other context data prints
    // an empty list.
    val contentTypes = when (requestContextData) {
      is RequestContextData.OnlyContentTypes -> requestContextData.contentTypes
      is RequestContextData.ContentTypesAndJsonRequestBody -> requestContextData.contentTypes
      else -> emptyList()
    }
    return "HttpGenerationContext(schemes=$schemes, authorities=$authorities, contentTypes=$contentTypes)"
  }

  companion object {
    private val LOCALHOST = listOf("localhost", "127.0.0.1", "localhost:8080", "127.0.0.1:8080")
    val DEFAULT_CONTEXT: RequestUrlContextInfo = HttpRequestUrlContextInfo(UrlConstants.HTTP_SCHEMES, LOCALHOST)

    /**
     * Passes every scheme through as valid with no wrong schemes, so here only authorities are
     * checked and can cause an error.
     */
    fun createNonHttp(
      project: Project,
      schemes: List<String> = listOf(""),
      authorities: List<String> = listOf(""),
      requestContextData: RequestContextData = RequestContextData.EmptyRequestContext,
    ): PartialResult<RequestUrlContextInfo, HttpRequestUrlContextError> =
      create(project, schemes, emptyList(), authorities, requestContextData, ::NonHttpRequestUrlContextInfo)

    fun create(
      project: Project,
      schemes: List<String>,
      authorities: List<String>,
      requestContextData: RequestContextData = RequestContextData.EmptyRequestContext,
    ): PartialResult<RequestUrlContextInfo, HttpRequestUrlContextError> {
      // partition puts matches first, and the predicate is negated, so unknown schemes land in
      // wrongSchemes.
      val (wrongSchemes, validSchemes) = schemes.partition { !UrlConstants.HTTP_SCHEMES.contains(it) }

      // An empty scheme list is not an error and continues with no schemes, which notEmpty can
      // fill later. Input ["ftp"] returns Error(["ftp"]).
      if (schemes.isNotEmpty() && wrongSchemes.size == schemes.size) {
        return PartialResult.Error(HttpRequestUrlContextError(wrongSchemes))
      }

      return create(project, validSchemes, wrongSchemes, authorities, requestContextData, ::HttpRequestUrlContextInfo)
    }

    private fun create(
      project: Project,
      validSchemes: List<String>,
      wrongSchemes: List<String>,
      authorities: List<String>,
      requestContextData: RequestContextData,
      instantiator: (schemes: List<String>, authorities: List<String>, requestContextData: RequestContextData) -> RequestUrlContextInfo,
    ): PartialResult<RequestUrlContextInfo, HttpRequestUrlContextError> {
      // Authority validity is decided per project by UrlChecker.
      val (validAuthorities, wrongAuthorities) = authorities.partition { UrlChecker.isValidRequest(project, authority = it) }

      // This error reports only the wrong authorities, even when some schemes were also rejected.
      if (authorities.isNotEmpty() && wrongAuthorities.size == authorities.size) {
        return PartialResult.Error(HttpRequestUrlContextError(wrongAuthorities = wrongAuthorities))
      }

      val result = instantiator(validSchemes, validAuthorities, requestContextData)
      return if (wrongSchemes.isEmpty() && wrongAuthorities.isEmpty()) {
        PartialResult.Success(result)
      }
      else {
        // The result holds only the valid entries, while the error lists every rejected scheme and
        // authority.
        PartialResult.PartialSuccess(result, HttpRequestUrlContextError(wrongSchemes, wrongAuthorities))
      }
    }

    @JvmStatic
    fun RequestUrlContextInfo?.notEmpty(): RequestUrlContextInfo {
      return when (this) {
        is HttpRequestUrlContextInfo -> ensureNotEmpty(UrlConstants.HTTP_SCHEMES, LOCALHOST, ::HttpRequestUrlContextInfo)
        is NonHttpRequestUrlContextInfo -> ensureNotEmpty(listOf(""), LOCALHOST, ::NonHttpRequestUrlContextInfo)
        else -> DEFAULT_CONTEXT
      }
    }

    /**
     * The two-argument instantiator relies on the constructor default, so any rebuilt instance
     * carries EmptyRequestContext instead of the original context data.
     */
    private fun RequestUrlContextInfo.ensureNotEmpty(
      defaultSchemes: List<String>,
      defaultAuthorities: List<String>,
      instantiator: (schemes: List<String>, authorities: List<String>) -> RequestUrlContextInfo,
    ): RequestUrlContextInfo {
      return when {
        schemes.isNotEmpty() && authorities.isNotEmpty() -> this
        schemes.isNotEmpty() -> instantiator(schemes, defaultAuthorities)
        authorities.isNotEmpty() -> instantiator(defaultSchemes, authorities)
        else -> instantiator(defaultSchemes, defaultAuthorities)
      }
    }
  }

  /**
   * Adds no state; the subclass only marks the HTTP kind, which equals and notEmpty distinguish.
   */
  private class HttpRequestUrlContextInfo(
    schemes: List<String>,
    authorities: List<String>,
    requestContextData: RequestContextData = RequestContextData.EmptyRequestContext,
  ) : RequestUrlContextInfo(schemes, authorities, requestContextData)

  private class NonHttpRequestUrlContextInfo(
    schemes: List<String>,
    authorities: List<String>,
    requestContextData: RequestContextData = RequestContextData.EmptyRequestContext,
  ) : RequestUrlContextInfo(schemes, authorities, requestContextData)
}
