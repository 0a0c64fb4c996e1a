/*
 * Writes a class body into an expansion builder: first the text of l, then a newline, then the
 * accessible members and field lists among the siblings from l onward until r is reached, and
 * finally the text of r.
 */
package com.intellij.php.llm.completion

import com.intellij.ml.llm.completion.inline.InlineCompletionLanguageContextCollector
import com.intellij.ml.llm.completion.inline.addElementText
import com.intellij.ml.llm.completion.inline.addText
import com.intellij.psi.PsiElement
import com.jetbrains.php.lang.psi.elements.PhpClassFieldsList
import com.jetbrains.php.lang.psi.elements.PhpClassMember

internal class PhpInlineCompletionContextCollectorExpandClassClosure2(
  private val builder: InlineCompletionLanguageContextCollector.ExpansionBuilder,
  private val processor: InlineCompletionLanguageContextCollector.Processor,
) : (PsiElement, PsiElement?) -> Unit {
  override fun invoke(l: PsiElement, r: PsiElement?) {
    builder.addElementText(l)
    builder.addText("\n")
    // Walks the siblings between the braces and offers accessible members for expansion
    generateSequence(l) { it.nextSibling }
      .takeWhile { it != r }
      .forEach {
        when {
          it is PhpClassMember || it is PhpClassFieldsList -> {
            if (processor.isAccessible(it)) {
              // Members are added as expandable with an empty placeholder, and elements that fail
              // isAccessible add nothing at all.
              builder.addExpandable(it, "")
            }
          }
        }
      }
    builder.addElementText(r)
  }

}
