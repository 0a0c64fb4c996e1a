// Stand-in for the host platform's PresentationTreeBuilder: builds the text of a declarative hint.
package com.intellij.codeInsight.hints.declarative

interface PresentationTreeBuilder {
  fun text(text: String)
}
