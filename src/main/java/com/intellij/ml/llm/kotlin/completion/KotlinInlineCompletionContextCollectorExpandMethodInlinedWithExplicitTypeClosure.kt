/*
 * Defers rendering of a typed function declaration: invoking it passes the declaration, the
 * doc-comment flag and the builder to the collector's expandMethodImpl.
 */
package com.intellij.ml.llm.kotlin.completion

import com.intellij.ml.llm.completion.inline.InlineCompletionLanguageContextCollector.ExpansionBuilder
import org.jetbrains.kotlin.psi.KtCallableDeclaration
import org.jetbrains.kotlin.psi.KtFunction

class KotlinInlineCompletionContextCollectorExpandMethodInlinedWithExplicitTypeClosure(
  private val typedDecl: KtCallableDeclaration,
  private val collector: KotlinInlineCompletionContextCollector,
  private val skipDocComment: Boolean,
  private val builder: ExpansionBuilder
) : () -> Unit {
  /**
   * typedDecl must be a KtFunction; any other callable, such as a property, makes this cast throw
   * ClassCastException.
   */
  override fun invoke() = collector.expandMethodImpl(typedDecl as KtFunction, skipDocComment, builder)
}
