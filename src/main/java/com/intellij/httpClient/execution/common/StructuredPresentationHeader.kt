package com.intellij.httpClient.execution.common

/**
 * The header of a response as shown in the console: lines shown as they are, and blocks (like the
 * header list) that may be folded to a summary.
 */
class StructuredPresentationHeader(val elements: List<Element>) {
  sealed class Element {
    abstract val text: String

    class JustText(override val text: String) : Element()

    class Summarized(override val text: String, val summary: String) : Element()
  }
}
