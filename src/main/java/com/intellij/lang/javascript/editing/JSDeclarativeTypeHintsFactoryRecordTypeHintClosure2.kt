/*
 * Renders a record type in collapsed form: one toggle button showing an elided brace pair, with no
 * member content.
 */
package com.intellij.lang.javascript.editing

import com.intellij.codeInsight.hints.declarative.CollapsiblePresentationTreeBuilder

internal object JSDeclarativeTypeHintsFactoryRecordTypeHintClosure2 : (CollapsiblePresentationTreeBuilder) -> Unit {

  override fun invoke(collapsibleList: CollapsiblePresentationTreeBuilder) {
    collapsibleList.toggleButton { text("{...}") }
  }
}
