/*
 * Joins the given types into a collapsible list, rendering each through typeHint. The stored
 * separator string goes between neighbouring types, and each separator is wrapped in a toggle
 * button, so it is clickable rather than plain text.
 */
package com.intellij.lang.javascript.editing

import com.intellij.codeInsight.hints.declarative.CollapsiblePresentationTreeBuilder
import com.intellij.lang.javascript.psi.JSType

class JSDeclarativeTypeHintsFactoryCompositeTypeHintClosure(
    private val types: List<JSType>,
    private val separator: String
) : (CollapsiblePresentationTreeBuilder) -> kotlin.Unit {
    override fun invoke(collapsibleList: CollapsiblePresentationTreeBuilder): kotlin.Unit {
        return JSDeclarativeTypeHintsFactory.join(
            collapsibleList,
            this.types,
            { JSDeclarativeTypeHintsFactory.typeHint(this, it) },
            {
                toggleButton { text(separator) }
            }
        )
    }
}
