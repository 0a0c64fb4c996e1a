// Stand-in for the host platform's CollapsiblePresentationTreeBuilder: a collapsible list of a declarative hint, with buttons that toggle it.
package com.intellij.codeInsight.hints.declarative

interface CollapsiblePresentationTreeBuilder : PresentationTreeBuilder {
  fun toggleButton(builder: PresentationTreeBuilder.() -> Unit)
}
