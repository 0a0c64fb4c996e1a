/*
 * Defers rendering of a typed property declaration: invoking it passes that declaration and the
 * builder to the collector's expandFieldImpl.
 */
package com.intellij.ml.llm.kotlin.completion

import com.intellij.ml.llm.completion.inline.InlineCompletionLanguageContextCollector.ExpansionBuilder
import org.jetbrains.kotlin.psi.KtCallableDeclaration

class KotlinInlineCompletionContextCollectorExpandFieldInlinedWithExplicitTypeDefaultClosure(
  private val typedDecl: KtCallableDeclaration,
  private val collector: KotlinInlineCompletionContextCollector,
  private val builder: ExpansionBuilder
) : () -> Unit {
  override fun invoke() = collector.expandFieldImpl(typedDecl, builder)
}
