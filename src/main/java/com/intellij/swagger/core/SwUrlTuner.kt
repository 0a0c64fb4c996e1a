package com.intellij.swagger.core

import com.intellij.util.Urls

/**
 * Rewrites GitHub file urls into their raw.githubusercontent.com form.
 * Other urls are returned unchanged.
 */
object SwUrlTuner {
  fun tuneUrl(url: String): String {
    val parsedUrl = Urls.parseEncoded(url) ?: return url

    // Only an exact "github.com" authority is rewritten.
    when (parsedUrl.authority) {
      "github.com" -> return buildString {
        append(parsedUrl.scheme)
        append("://")
        append("raw.githubusercontent.com")
        // Dropping "blob" turns "/o/r/blob/main/a.yaml" into "/o/r/main/a.yaml"; every "blob"
        // segment is dropped, and query and fragment are lost.
        append(parsedUrl.path.split("/").filter { it != "blob" }.joinToString("/"))
      }
    }

    return url
  }
}
