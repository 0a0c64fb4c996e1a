/*
 * Adds a class initializer expression to the builder as an expandable element whose placeholder is
 * "{ ... }".
 */
package com.intellij.ml.llm.kotlin.completion

import com.intellij.ml.llm.completion.inline.InlineCompletionLanguageContextCollector.ExpansionBuilder
import org.jetbrains.kotlin.psi.KtExpression

internal class KotlinInlineCompletionContextCollectorExpandClassInitializerClosure(private val builder: ExpansionBuilder) : (KtExpression) -> Unit {
  override fun invoke(it: KtExpression) {
    builder.addExpandable(it, "{ ... }")
  }

}
