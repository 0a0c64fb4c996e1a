/*
 * Collapsed-state renderer for a hint list that writes a single "..." in place of the hidden
 * content.
 */
package com.intellij.lang.javascript.editing

import com.intellij.codeInsight.hints.declarative.PresentationTreeBuilder

internal object JSDeclarativeTypeHintsFactoryArrayTypeHintClosure2x1 : (PresentationTreeBuilder) -> Unit {
  override fun invoke(builder: PresentationTreeBuilder) {
    builder.text("...")
  }
}
