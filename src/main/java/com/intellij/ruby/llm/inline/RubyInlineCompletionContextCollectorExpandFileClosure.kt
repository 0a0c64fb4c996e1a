package com.intellij.ruby.llm.inline

import com.intellij.ml.llm.completion.inline.InlineCompletionLanguageContextCollector.ExpansionBuilder
import com.intellij.ml.llm.completion.inline.InlineCompletionLanguageContextCollector.Processor
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer

/**
 * Offers an accessible top-level class, module or method of the file for expansion; unexpanded it leaves no text.
 */
internal class RubyInlineCompletionContextCollectorExpandFileClosure(
  private val builder: ExpansionBuilder,
  private val processor: Processor,
) : (RContainer) -> Unit {
  override fun invoke(element: RContainer) {
    if (processor.isAccessible(element)) {
      builder.addExpandable(element, "")
    }
  }
}
