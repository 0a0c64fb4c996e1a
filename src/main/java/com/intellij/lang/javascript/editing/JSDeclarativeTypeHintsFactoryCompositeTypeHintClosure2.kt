/*
 * Supplies a collapsible-list callback that adds a single toggle button labelled "..." as a
 * clickable placeholder.
 */
package com.intellij.lang.javascript.editing

import com.intellij.codeInsight.hints.declarative.CollapsiblePresentationTreeBuilder

object JSDeclarativeTypeHintsFactoryCompositeTypeHintClosure2 : (CollapsiblePresentationTreeBuilder) -> kotlin.Unit {
    override fun invoke(collapsibleList: CollapsiblePresentationTreeBuilder): kotlin.Unit {
      return collapsibleList.toggleButton { text("...") }
    }
}
