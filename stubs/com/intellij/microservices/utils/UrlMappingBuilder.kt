// Stand-in for the microservices plug-in's UrlMappingBuilder: joins URL mapping pieces with single slashes between them.
package com.intellij.microservices.utils

class UrlMappingBuilder(prefix: String) {
  private val text = StringBuilder(prefix)

  /** Appends the segment after one slash, whatever slashes the text ends and the segment starts with; null or empty adds nothing. */
  fun appendSegment(segment: String?): UrlMappingBuilder {
    if (segment.isNullOrEmpty()) return this
    val endsWithSlash = text.endsWith("/")
    val startsWithSlash = segment.startsWith("/")
    when {
      endsWithSlash && startsWithSlash -> text.append(segment, 1, segment.length)
      endsWithSlash || startsWithSlash -> text.append(segment)
      else -> text.append('/').append(segment)
    }
    return this
  }

  fun build(): String = text.toString()
}
