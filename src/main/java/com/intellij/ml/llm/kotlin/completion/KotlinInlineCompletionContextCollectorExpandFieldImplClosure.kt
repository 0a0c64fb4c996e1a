/*
 * Writes a property initializer either as its own text or as an expandable "..." placeholder,
 * depending on its length.
 */
package com.intellij.ml.llm.kotlin.completion

import com.intellij.ml.llm.completion.inline.InlineCompletionLanguageContextCollector.ExpansionBuilder
import com.intellij.ml.llm.completion.inline.addElementText
import org.jetbrains.kotlin.psi.KtExpression

internal class KotlinInlineCompletionContextCollectorExpandFieldImplClosure(private val builder: ExpansionBuilder) : (KtExpression) -> Unit {
  override fun invoke(it: KtExpression) {
    // short initializers are shown inline, longer ones are collapsed
    if (it.textLength > 5)
      // For example, `listOf(1, 2)` has 12 characters and becomes "...", while `42` (2 characters)
      // or any initializer of exactly 5 stays inline.
      builder.addExpandable(it, "...")
    else
      builder.addElementText(it)
  }
}
