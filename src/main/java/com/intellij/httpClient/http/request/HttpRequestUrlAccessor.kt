package com.intellij.httpClient.http.request

import java.net.URLEncoder

/**
 * A request's URL as written (path with substitutions done) and its query pairs in order.
 */
class HttpRequestUrlAccessor(val path: String, val query: List<Pair<String, String>>) {
  /**
   * The full URL; with [encodeQuery] the query names and values are form-encoded.
   */
  @JvmOverloads
  fun toUrlString(encodeQuery: Boolean = false): String {
    if (query.isEmpty()) return path
    val encode: (String) -> String = if (encodeQuery) { value -> URLEncoder.encode(value, Charsets.UTF_8) } else { value -> value }
    return query.joinTo(StringBuilder(path).append(if (path.contains('?')) '&' else '?'), "&") { (name, value) ->
      encode(name) + "=" + encode(value)
    }.toString()
  }
}
