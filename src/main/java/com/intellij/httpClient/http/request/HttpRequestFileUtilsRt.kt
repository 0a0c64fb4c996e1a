package com.intellij.httpClient.http.request

/**
 * File helpers for responses saved to disk.
 */
object HttpRequestFileUtilsRt {
  /**
   * The usual extension for a mime type (`application/json` → `json`), or null when there is none.
   */
  @JvmStatic
  fun getPossibleExtensionFromMimeType(mimeType: String?): String? {
    val type = mimeType?.substringBefore(';')?.trim()?.lowercase() ?: return null
    if (type.isEmpty()) return null
    KNOWN_EXTENSIONS[type]?.let { return it }
    val subtype = type.substringAfter('/', "").substringAfterLast('+')
    return subtype.takeIf { it.isNotEmpty() && it.all { c -> c.isLetterOrDigit() } && it.length <= 8 }
  }

  private val KNOWN_EXTENSIONS = mapOf(
    "text/plain" to "txt",
    "text/javascript" to "js",
    "application/javascript" to "js",
    "text/markdown" to "md",
    "application/octet-stream" to "bin",
    "image/jpeg" to "jpg",
    "image/svg+xml" to "svg",
    "application/x-www-form-urlencoded" to "txt",
    "text/event-stream" to "txt",
  )
}
