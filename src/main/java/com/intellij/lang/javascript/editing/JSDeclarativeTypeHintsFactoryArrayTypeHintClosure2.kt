/*
 * Supplies a collapsible-list callback whose only step is adding one toggle button, whose content
 * comes from JSDeclarativeTypeHintsFactoryArrayTypeHintClosure2x1.
 */
package com.intellij.lang.javascript.editing

import com.intellij.codeInsight.hints.declarative.CollapsiblePresentationTreeBuilder

object JSDeclarativeTypeHintsFactoryArrayTypeHintClosure2 : (CollapsiblePresentationTreeBuilder) -> kotlin.Unit {
    override fun invoke(collapsibleList: CollapsiblePresentationTreeBuilder): kotlin.Unit {
      return collapsibleList.toggleButton(
        JSDeclarativeTypeHintsFactoryArrayTypeHintClosure2x1)
    }
}
