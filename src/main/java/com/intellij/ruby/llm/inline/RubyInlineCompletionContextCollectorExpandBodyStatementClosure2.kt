/*
 * Called for a rescue clause during context expansion; the clause is registered as expandable only
 * when the processor reports it accessible, and is skipped otherwise.
 */
package com.intellij.ruby.llm.inline

import com.intellij.ml.llm.completion.inline.InlineCompletionLanguageContextCollector.ExpansionBuilder
import com.intellij.ml.llm.completion.inline.InlineCompletionLanguageContextCollector.Processor
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RRescueBlock

/**
 * Offers an accessible rescue clause for expansion; unexpanded it leaves no text.
 */
internal class RubyInlineCompletionContextCollectorExpandBodyStatementClosure2(
  private val builder: ExpansionBuilder,
  private val processor: Processor,
) : (RRescueBlock) -> Unit {
  override fun invoke(element: RRescueBlock) {
    if (processor.isAccessible(element)) {
      // The empty placeholder means that, collapsed, the clause vanishes from the context instead
      // of showing `...` as block bodies do.
      builder.addExpandable(element, "")
    }
  }
}
