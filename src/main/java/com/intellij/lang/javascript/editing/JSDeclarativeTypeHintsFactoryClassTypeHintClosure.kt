/*
 * Renders a generic class type's type arguments into a collapsible list as "<A, B>". Each argument
 * goes through typeHint, join places ", " between neighbours, and both angle brackets are toggle
 * buttons.
 */
package com.intellij.lang.javascript.editing

import com.intellij.codeInsight.hints.declarative.CollapsiblePresentationTreeBuilder
import com.intellij.lang.javascript.psi.JSType
import com.intellij.lang.javascript.psi.types.JSGenericTypeImpl

class JSDeclarativeTypeHintsFactoryClassTypeHintClosure(private val classType: JSType) :
    (CollapsiblePresentationTreeBuilder) -> kotlin.Unit {
    override fun invoke(collapsibleList: CollapsiblePresentationTreeBuilder) {
        collapsibleList.toggleButton { text("<") }
        JSDeclarativeTypeHintsFactory.join(
            collapsibleList,
            (this.classType as JSGenericTypeImpl).arguments,
            { arg -> JSDeclarativeTypeHintsFactory.typeHint(this, arg) },
            { text(", ") }
        )
        collapsibleList.toggleButton { text(">") }
    }
}
