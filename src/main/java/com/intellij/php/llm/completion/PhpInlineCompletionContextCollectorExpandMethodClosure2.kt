/*
 * Registers a method's body block as expandable in the expansion builder, with "{ ... }" shown in
 * its place while it stays collapsed.
 */
package com.intellij.php.llm.completion

import com.intellij.ml.llm.completion.inline.InlineCompletionLanguageContextCollector
import com.jetbrains.php.lang.psi.elements.GroupStatement

internal class PhpInlineCompletionContextCollectorExpandMethodClosure2(
  private val builder: InlineCompletionLanguageContextCollector.ExpansionBuilder,
) : (GroupStatement) -> Unit {
  override fun invoke(element: GroupStatement) {
    builder.addExpandable(element, "{ ... }")
  }
}
