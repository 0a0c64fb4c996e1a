// Stand-in for the host platform's InlineCompletionElement: one piece of a shown suggestion.
package com.intellij.codeInsight.inline.completion.elements

interface InlineCompletionElement {
  val text: String

  fun toPresentable(): Presentable

  interface Presentable {
    val element: InlineCompletionElement
  }
}
