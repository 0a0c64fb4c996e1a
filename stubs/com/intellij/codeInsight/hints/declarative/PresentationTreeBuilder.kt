// Stand-in for the host platform's PresentationTreeBuilder: builds the text of a declarative hint.
package com.intellij.codeInsight.hints.declarative

interface PresentationTreeBuilder {
  fun text(text: String)

  /** Text that runs [actionData]'s handler when clicked; a builder that keeps no actions shows the text alone. */
  fun text(text: String, actionData: InlayActionData?) {
    text(text)
  }

  /** A list shown in [expandedState], or in [collapsedState] when it starts collapsed; its toggle buttons show their text. */
  fun collapsibleList(state: CollapseState = CollapseState.NoPreference,
                      expandedState: CollapsiblePresentationTreeBuilder.() -> Unit,
                      collapsedState: CollapsiblePresentationTreeBuilder.() -> Unit) {
    val outer = this
    val list = object : CollapsiblePresentationTreeBuilder {
      override fun text(text: String) {
        outer.text(text)
      }

      override fun text(text: String, actionData: InlayActionData?) {
        outer.text(text, actionData)
      }

      override fun toggleButton(builder: PresentationTreeBuilder.() -> Unit) {
        outer.builder()
      }
    }
    if (state == CollapseState.Collapsed) list.collapsedState() else list.expandedState()
  }
}
