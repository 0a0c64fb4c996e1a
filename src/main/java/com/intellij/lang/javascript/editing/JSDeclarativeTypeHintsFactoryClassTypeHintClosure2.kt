package com.intellij.lang.javascript.editing

import com.intellij.codeInsight.hints.declarative.CollapsiblePresentationTreeBuilder

object JSDeclarativeTypeHintsFactoryClassTypeHintClosure2 : (CollapsiblePresentationTreeBuilder) -> kotlin.Unit {
    override fun invoke(collapsibleList: CollapsiblePresentationTreeBuilder): kotlin.Unit {
      // Plain text with no toggle button, so this collapsed form is fixed; another builder has to
      // offer the expanded form.
      return collapsibleList.text("<...>")
    }
}
