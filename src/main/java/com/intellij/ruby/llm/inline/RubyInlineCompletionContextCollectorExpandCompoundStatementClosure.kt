package com.intellij.ruby.llm.inline

import com.intellij.ml.llm.completion.inline.InlineCompletionLanguageContextCollector.ExpansionBuilder
import com.intellij.ml.llm.completion.inline.InlineCompletionLanguageContextCollector.Processor
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement

/**
 * Offers an accessible statement of a body for expansion; unexpanded it leaves no text.
 */
internal class RubyInlineCompletionContextCollectorExpandCompoundStatementClosure(
  private val builder: ExpansionBuilder,
  private val processor: Processor,
) : (RPsiElement) -> Unit {
  override fun invoke(element: RPsiElement) {
    if (processor.isAccessible(element)) {
      builder.addExpandable(element, "")
    }
  }
}
