package com.intellij.ruby.llm.inline

import com.intellij.ml.llm.completion.inline.InlineCompletionLanguageContextCollector.ExpansionBuilder
import com.intellij.ml.llm.completion.inline.InlineCompletionLanguageContextCollector.Processor
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement

/**
 * Offers the accessible body of a branch or loop for expansion, shown as `...` until expanded.
 */
internal class RubyInlineCompletionContextCollectorExpandBlockWithCompoundStatementClosure(
  private val builder: ExpansionBuilder,
  private val processor: Processor,
) : (RCompoundStatement) -> Unit {
  override fun invoke(element: RCompoundStatement) {
    if (processor.isAccessible(element)) {
      builder.addExpandable(element, "...")
    }
  }
}
