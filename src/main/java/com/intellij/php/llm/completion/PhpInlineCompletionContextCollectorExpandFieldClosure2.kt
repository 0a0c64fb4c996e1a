/*
 * Adds one field element to an expansion builder, choosing by text length between a collapsible
 * placeholder and the literal text.
 */
package com.intellij.php.llm.completion

import com.intellij.ml.llm.completion.inline.InlineCompletionLanguageContextCollector
import com.intellij.ml.llm.completion.inline.addElementText
import com.intellij.psi.PsiElement

internal class PhpInlineCompletionContextCollectorExpandFieldClosure2(
  private val builder: InlineCompletionLanguageContextCollector.ExpansionBuilder,
) : (PsiElement) -> Unit {
  override fun invoke(element: PsiElement) {
    // A 6-character element collapses to "...", while one of 5 or fewer characters stays verbatim.
    if (element.textLength > 5) {
      builder.addExpandable(element, "...")
    }
    else {
      builder.addElementText(element)
    }
  }
}
