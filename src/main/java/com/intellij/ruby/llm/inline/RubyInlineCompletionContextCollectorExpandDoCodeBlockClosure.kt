package com.intellij.ruby.llm.inline

import com.intellij.ml.llm.completion.inline.InlineCompletionLanguageContextCollector.ExpansionBuilder
import com.intellij.ml.llm.completion.inline.InlineCompletionLanguageContextCollector.Processor
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RBodyStatement

/**
 * Offers the accessible body of a do block for expansion, shown as `...` until expanded.
 */
internal class RubyInlineCompletionContextCollectorExpandDoCodeBlockClosure(
  private val builder: ExpansionBuilder,
  private val processor: Processor,
) : (RBodyStatement) -> Unit {
  override fun invoke(element: RBodyStatement) {
    if (processor.isAccessible(element)) {
      builder.addExpandable(element, "...")
    }
  }
}
