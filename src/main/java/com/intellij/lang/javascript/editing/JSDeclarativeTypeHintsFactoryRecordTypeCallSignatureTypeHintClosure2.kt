/*
 * Supplies a separator callback that writes ", " as plain text, not as a toggle button.
 */
package com.intellij.lang.javascript.editing

import com.intellij.codeInsight.hints.declarative.CollapsiblePresentationTreeBuilder

object JSDeclarativeTypeHintsFactoryRecordTypeCallSignatureTypeHintClosure2 : (CollapsiblePresentationTreeBuilder) -> kotlin.Unit {
    override fun invoke(builder: CollapsiblePresentationTreeBuilder): kotlin.Unit {
      return builder.text(", ")
    }
}
