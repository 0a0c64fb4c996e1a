// Stand-in for the microservices plug-in's UrlExtractors: reads path variables from URL segments.
package com.intellij.microservices.url.references

import com.intellij.microservices.url.UrlPath

object UrlExtractors {
  /** A variable named by the segment's text between the braces, when the segment is just that; else null. */
  @JvmStatic
  fun extractPathVariable(segment: String, braces: Pair<String, String>): UrlPath.PathSegment.Variable? {
    if (segment.length < braces.first.length + braces.second.length || !segment.startsWith(braces.first) || !segment.endsWith(braces.second)) {
      return null
    }
    return UrlPath.PathSegment.Variable(segment.substring(braces.first.length, segment.length - braces.second.length))
  }
}
