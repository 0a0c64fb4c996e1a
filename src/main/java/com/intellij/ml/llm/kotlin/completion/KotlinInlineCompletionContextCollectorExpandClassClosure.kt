/*
 * Renders a class body as its opening brace, a newline, one expandable entry per accessible
 * declaration, and its closing brace.
 */
package com.intellij.ml.llm.kotlin.completion

import com.intellij.ml.llm.completion.inline.InlineCompletionLanguageContextCollector.ExpansionBuilder
import com.intellij.ml.llm.completion.inline.InlineCompletionLanguageContextCollector.Processor
import com.intellij.ml.llm.completion.inline.addElementText
import com.intellij.ml.llm.completion.inline.addText
import org.jetbrains.kotlin.psi.KtClassBody
import org.jetbrains.kotlin.psi.KtDeclaration
import org.jetbrains.kotlin.psi.psiUtil.allChildren

internal class KotlinInlineCompletionContextCollectorExpandClassClosure(
  private val builder: ExpansionBuilder,
  private val processor: Processor
) : (KtClassBody) -> Unit {

  override fun invoke(body: KtClassBody) {
    builder.addElementText(body.lBrace)
    builder.addText("\n")
    for (bodyChild in body.allChildren) {
      // Braces, whitespace and comments are among allChildren but are not KtDeclaration, so they
      // are never added here, even when accessible.
      if (processor.isAccessible(bodyChild) && bodyChild is KtDeclaration) {
        builder.addExpandable(bodyChild, "")
      }
    }
    builder.addElementText(body.rBrace)
  }

}
