/*
 * Keeps two fixed sets of exact mime type strings: text types outside the "text/" family, and a
 * wider set that adds common text, binary, archive and image types.
 */
package com.intellij.httpClient.execution

/**
 * Mime types the client knows how to show without the user saying what they are.
 */
object MimeTypes {
  /**
   * Non-"text/" types whose bodies are text.
   */
  @JvmField
  val PREDEFINED_TEXT_MIME_TYPES: Set<String> = setOf(
    "application/json",
    "application/xml",
    "application/javascript",
    "application/x-javascript",
    "application/ecmascript",
    "application/graphql",
    "application/x-www-form-urlencoded",
    "application/yaml",
    "application/x-yaml",
    "application/xhtml+xml",
    "application/problem+json",
    "application/problem+xml",
    "application/ld+json",
    "application/hal+json",
    "application/x-ndjson",
    "application/stream+json",
  )

  /**
   * Built as a union, so every entry of PREDEFINED_TEXT_MIME_TYPES is in it too; set lookups match
   * exact strings, so a value with parameters such as "; charset=UTF-8" matches no entry.
   */
  @JvmField
  val PREDEFINED_MIME_VARIANTS: Set<String> = PREDEFINED_TEXT_MIME_TYPES + setOf(
    "text/plain",
    "text/html",
    "text/css",
    "text/csv",
    "text/xml",
    "text/markdown",
    "text/javascript",
    "text/event-stream",
    "application/octet-stream",
    "application/pdf",
    "application/zip",
    "application/gzip",
    "image/png",
    "image/jpeg",
    "image/gif",
    "image/bmp",
    "image/tiff",
    "image/webp",
    "image/svg+xml",
  )
}
