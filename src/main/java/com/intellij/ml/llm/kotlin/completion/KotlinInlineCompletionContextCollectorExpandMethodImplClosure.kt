/*
 * Adds a function body block to the builder as an expandable element whose placeholder is "{ ...
 * }".
 */
package com.intellij.ml.llm.kotlin.completion

import com.intellij.ml.llm.completion.inline.InlineCompletionLanguageContextCollector.ExpansionBuilder
import org.jetbrains.kotlin.psi.KtBlockExpression

internal class KotlinInlineCompletionContextCollectorExpandMethodImplClosure(private val builder: ExpansionBuilder) : (KtBlockExpression) -> Unit {
  override fun invoke(it: KtBlockExpression) {
    builder.addExpandable(it, "{ ... }")
  }

}
