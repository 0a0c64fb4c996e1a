// Stand-in for the microservices plug-in's UrlPksParser: parses a framework's URL path text into a UrlPath, segment by segment.
package com.intellij.microservices.url.references

import com.intellij.microservices.url.PlaceholderSplitEscaper
import com.intellij.microservices.url.UrlPath

class UrlPksParser(
  private val splitEscaper: (CharSequence, String) -> PlaceholderSplitEscaper = { input, pattern -> PlaceholderSplitEscaper("{", "}", input, pattern) },
  private val extractPath: (String) -> UrlPath.PathSegment = { UrlPath.PathSegment.Exact(it) },
  private val useUriEscaper: Boolean = true,
  private val parseQueryParameters: Boolean = true,
) {
  /** Each segment read by [dynamicPath]; without [parseQueryParameters] a '?' stays in the path (as in an optional route parameter). */
  constructor(dynamicPath: (String) -> UrlPath.PathSegment, parseQueryParameters: Boolean = true)
    : this(extractPath = dynamicPath, parseQueryParameters = parseQueryParameters)

  /** Each segment converted by [dslConverter]. */
  constructor(dslConverter: (String) -> UrlPath.PathSegment) : this(extractPath = dslConverter)

  /** The path of the text (after a scheme and authority, before a query), split at the slashes outside placeholders; empty segments are dropped. */
  fun parseUrlPath(text: String): UrlPath {
    var path = if (parseQueryParameters) text.substringBefore('?') else text
    val schemeEnd = path.indexOf("://")
    if (schemeEnd >= 0) {
      val authorityEnd = path.indexOf('/', schemeEnd + 3)
      path = if (authorityEnd < 0) "" else path.substring(authorityEnd)
    }
    val segments = splitEscaper(path, "/").split().filter { it.isNotEmpty() }
      .map { if (useUriEscaper) java.net.URLDecoder.decode(it, Charsets.UTF_8) else it }
    return UrlPath(segments.map(extractPath))
  }
}
