package com.intellij.lang.javascript.editing

import com.intellij.codeInsight.hints.declarative.CollapsiblePresentationTreeBuilder

object JSDeclarativeTypeHintsFactoryClassTypeHintClosure2 : (CollapsiblePresentationTreeBuilder) -> kotlin.Unit {
    override fun invoke(collapsibleList: CollapsiblePresentationTreeBuilder): kotlin.Unit {
      // The collapsed form is wrapped in a toggle button, so clicking it switches to the expanded
      // form, which another builder offers.
      return collapsibleList.toggleButton { text("<...>") }
    }
}
