/*
 * Parses a request URL, from either a Netty request to the built-in server or a JCEF browser
 * request, into path segments, query parameters, authority and headers, then answers routing
 * questions about it. Both constructors fill the same fields, so every query method behaves the
 * same whatever the source. Prefix matching folds the expected segments over the path from index
 * 0, carrying the last compared index and a match flag; request-type and resource-path recognition
 * both build on that result.
 */
package com.intellij.swagger.core.ui.rest

import com.intellij.openapi.diagnostic.Logger
import com.intellij.swagger.core.ui.SwPreviewType
import com.intellij.util.Urls
import com.intellij.util.io.host
import io.netty.handler.codec.http.FullHttpRequest
import io.netty.handler.codec.http.QueryStringDecoder
import org.cef.network.CefRequest
import java.util.LinkedHashMap
import java.util.UUID

class SwUrlParser {

  /**
   * Lazy, so the built-in server URL is parsed only on first use; if parsing yields null, the
   * authority comparison is simply false.
   */
  private val bundledWebServerUrl by lazy { Urls.parseEncoded(builtInSeverUrl()) }
  private val pathSegments: List<String>
  private val queryParameters: Map<String, String?>

  private val authority: String
  private val headers: Map<String, String>
  internal val presentableUrl: String

  constructor(
    request: FullHttpRequest,
    urlDecoder: QueryStringDecoder = QueryStringDecoder(request.uri())
  ) {
    pathSegments = parsePath(request.uri())
    // Only the last value of a repeated parameter is kept, so ?a=1&a=2 yields a=2.
    queryParameters = urlDecoder.parameters().mapValues { it.value.lastOrNull() }

    presentableUrl = request.uri()
    authority = request.host ?: ""
    headers = request.headers().associate { it.key to it.value }
  }

  constructor(
    browserRequest: CefRequest
  ) {
    val parsedUrl = Urls.parseEncoded(browserRequest.url)
    // Kotlin assert runs only with JVM assertions enabled; otherwise the !! below throws
    // NullPointerException for an unparseable URL.
    assert(parsedUrl != null) { "invalid url passed to a cef request handler - code should not be reached" }

    pathSegments = parsePath(parsedUrl!!.path)
    // An absent query string gives an empty map; a leading '?' is removed in parseParameters.
    queryParameters = parsedUrl.parameters?.let(::parseParameters) ?: mapOf()

    // Unlike the Netty constructor, which keeps the full URI, this keeps only the path, without
    // the query.
    presentableUrl = parsedUrl.path
    authority = parsedUrl.authority ?: ""
    // getHeaderMap fills the map passed to it.
    headers = LinkedHashMap<String, String>().also(browserRequest::getHeaderMap)
  }

  fun hasQueryParameters(): Boolean = queryParameters.isNotEmpty()
  fun recognizeQueryParameter(name: String): String? = queryParameters[name]
  fun isRequestFromPreviewEditor(): Boolean = pathStartsWith("__ij-openapi-plugin")
  fun isRequestToBundledWebServer(): Boolean = authority == bundledWebServerUrl?.authority
  fun isProxiedRequest(): Boolean = getHeader("__ij-openapi-plugin-original-url") != null

  fun getHeader(name: String): String? = headers[name]

  /**
   * Null when the parameter is missing or matches no preview type's uniqueId.
   */
  fun recognizePreviewType(): SwPreviewType? =
    queryParameters["previewType"]?.let { uid -> SwPreviewType.values().find { it.uniqueId == uid } }

  /**
   * A malformed UUID is logged as a warning and yields null instead of throwing.
   */
  fun recognizeSpecificationId(): SpecificationId? =
    queryParameters["specificationKey"]?.let { serializedSpecificationId ->
      runCatching { SpecificationId(UUID.fromString(serializedSpecificationId)) }
        .onFailure {
          Logger.getInstance(SwUrlParser::class.java).warn("Could not get UUID from string: $serializedSpecificationId")
        }
        .getOrNull()
    }

  /**
   * An explicit resourcePath parameter wins; otherwise the path after the prefix is used, e.g.
   * /__ij-openapi-plugin/lib/a.js gives lib/a.js.
   */
  fun recognizeResourcePath(): String? =
    queryParameters["resourcePath"]
      ?: unmatchedTail(doMatchPathSegments("__ij-openapi-plugin"))

  /**
   * The result of this method allows to distinguish whether the given url points to one of the:
   * preview html file, html error page template or resource file.
   */
  fun recognizeRequestType(): SwWebServerRequestType? = when {
    pathSegments.isEmpty() -> null
    // Order matters: specific second segments are tested before the bare-prefix catch-all below,
    // which sends any other path under the prefix to LIBRARY_RESOURCE.
    pathStartsWith("__ij-openapi-plugin", "specification") -> SwWebServerRequestType.SPECIFICATION_FILE
    pathStartsWith("__ij-openapi-plugin", "customResource") -> SwWebServerRequestType.CUSTOM_BUNDLED_RESOURCE
    pathStartsWith("__ij-openapi-plugin", "html") -> SwWebServerRequestType.HTML_FILE
    pathStartsWith("__ij-openapi-plugin", "libraryResource") -> SwWebServerRequestType.LIBRARY_RESOURCE
    pathStartsWith("__ij-openapi-plugin", "errorTemplate") -> SwWebServerRequestType.ERROR_PAGE_TEMPLATE
    pathStartsWith("__ij-openapi-plugin", "errorHandler") -> SwWebServerRequestType.ERROR_SCRIPT
    pathStartsWith("__ij-openapi-plugin") -> SwWebServerRequestType.LIBRARY_RESOURCE
    else -> null
  }

  fun pathStartsWith(vararg segments: String): Boolean = doMatchPathSegments(*segments).isMatch

  private data class UrlMatchResult(
    val lastProcessedSegmentIndex: Int,
    val isMatch: Boolean
  )

  /**
   * Matching ("__ij-openapi-plugin", "html") against [__ij-openapi-plugin, html, x] goes from (-1,
   * true) to (0, true) to (1, true); after a failure the result is passed on unchanged.
   */
  private fun doMatchPathSegments(vararg segments: String): UrlMatchResult =
    segments.fold(initialiseUrlMatching()) { accumulator, nextSegment ->
      withNextSegment(accumulator, nextSegment, accumulator.lastProcessedSegmentIndex + 1)
    }

  /**
   * Joins the segments after the matched prefix; null if the prefix did not match or nothing
   * follows it.
   */
  private fun unmatchedTail(result: UrlMatchResult): String? {
    if (!result.isMatch) return null
    val firstUnprocessedSegmentIndex = result.lastProcessedSegmentIndex + 1
    if (firstUnprocessedSegmentIndex >= pathSegments.size) return null
    return pathSegments.subList(firstUnprocessedSegmentIndex, pathSegments.size).joinToString("/")
  }

  private fun withNextSegment(
    previous: UrlMatchResult,
    segment: String,
    segmentIndexToCompare: Int
  ): UrlMatchResult =
    if (previous.isMatch)
      compareSegments(segment, segmentIndexToCompare)
    else previous

  private fun compareSegments(expectedSegment: String, segmentIndexToCompare: Int): UrlMatchResult =
    when {
      // A path shorter than the expected prefix counts as a failed match.
      pathSegments.size <= segmentIndexToCompare -> failedMatch(segmentIndexToCompare)
      pathSegments[segmentIndexToCompare] == expectedSegment -> successfulMatch(segmentIndexToCompare)
      else -> failedMatch(segmentIndexToCompare)
    }

  /**
   * Starting at -1 makes the first comparison target index 0, and an empty segment list matches
   * trivially.
   */
  private fun initialiseUrlMatching() = UrlMatchResult(-1, true)

  private fun failedMatch(comparedIndex: Int) = UrlMatchResult(comparedIndex, false)
  private fun successfulMatch(comparedIndex: Int) = UrlMatchResult(comparedIndex, true)

  /**
   * The query is cut off and outer slashes trimmed before splitting, so "/a/b/" gives [a, b] and
   * "/" gives one empty segment.
   */
  private fun parsePath(path: String): List<String> =
    path
      .substringBefore('?')
      .trim('/')
      .split('/')

  /**
   * Passing false tells the decoder there is no path, so the whole string is read as query
   * parameters.
   */
  private fun parseParameters(parameters: String): Map<String, String> =
    QueryStringDecoder(parameters.removePrefix("?"), false)
      .parameters()
      .mapValues { it.value.last() }

}
