/*
 * Encodes name/value pairs as form-urlencoded text, and builds and parses URL query strings from
 * such pairs.
 */
package com.intellij.httpClient.http.request.authentication

import com.intellij.httpClient.executor.util.parseFormUrlencodedBody
import java.net.URLEncoder

/**
 * Example: [("a b", "x&y")] becomes "a+b=x%26y"; an empty list gives "".
 */
internal fun formUrlencodedBody(elements: List<Pair<String, String>>): String = elements.joinToString(separator = "&") { (name, value) ->
  val encodedName = URLEncoder.encode(name, Charsets.UTF_8)
  val encodedValue = URLEncoder.encode(value, Charsets.UTF_8)
  "$encodedName=$encodedValue"
}

internal fun parseParametersAfter(url: String, symbol: String = "?"): List<Pair<String, String>> {
  // Only the first occurrence of symbol counts, so "cb#a=1&b=2" with "#" parses "a=1&b=2".
  val index = url.indexOf(symbol)
  if (index == -1) return emptyList()

  val params = url.substring(index + 1)
  return params.parseFormUrlencodedBody()
}

internal fun buildUrl(prefix: String, queryParameters: List<Pair<String, String>>): String {
  val queryString = formUrlencodedBody(queryParameters)
  // An empty parameter list still leaves a trailing "?".
  return "$prefix?$queryString"
}
