package com.intellij.ruby.llm.inline

import com.intellij.ml.llm.completion.inline.InlineCompletionLanguageContextCollector.ExpansionBuilder
import com.intellij.ml.llm.completion.inline.InlineCompletionLanguageContextCollector.Processor
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall

/**
 * Offers an accessible top-level call of the file (a require, a spec block) for expansion; unexpanded it leaves no text.
 */
internal class RubyInlineCompletionContextCollectorExpandFileClosure2(
  private val builder: ExpansionBuilder,
  private val processor: Processor,
) : (RCall) -> Unit {
  override fun invoke(element: RCall) {
    if (processor.isAccessible(element)) {
      builder.addExpandable(element, "")
    }
  }
}
