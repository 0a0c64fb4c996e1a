/*
 * Renders one call-signature parameter as its name, a colon and the hint for its inferred type,
 * marking rest and optional parameters.
 */
package com.intellij.lang.javascript.editing

import com.intellij.codeInsight.hints.declarative.CollapsiblePresentationTreeBuilder
import com.intellij.lang.javascript.psi.JSParameterTypeDecorator

object JSDeclarativeTypeHintsFactoryRecordTypeCallSignatureTypeHintClosure : (CollapsiblePresentationTreeBuilder, JSParameterTypeDecorator) -> kotlin.Unit {
    override fun invoke(builder: CollapsiblePresentationTreeBuilder, it: JSParameterTypeDecorator): kotlin.Unit {
      // Example: a rest, optional parameter named args prints "...args?: ", then its type.
      builder.text((if (it.isRest) "..." else "") + it.name + (if (it.isOptional) "?" else "") + ": ")
      return JSDeclarativeTypeHintsFactory.typeHint(builder,
        it.inferredType)
    }
}
