/*
 * Gathers the context for inline completion in CSS and HTML-compatible files. start limits later
 * expansion to elements whose use scope includes the completion place, then queues that place.
 * Only file elements are expanded. Each accessible non-leaf top-level child of a file is
 * registered as expandable and its text is added to the context. accept only takes elements whose
 * containing file is CSS or HTML-compatible.
 */
package com.intellij.ml.llm.javascript.completion.css

import com.intellij.lang.html.HtmlCompatibleFile
import com.intellij.ml.llm.completion.inline.InlineCompletionLanguageContextCollector
import com.intellij.ml.llm.completion.inline.InlineCompletionLanguageContextCollector.ExpansionBuilder
import com.intellij.ml.llm.completion.inline.InlineCompletionLanguageContextCollector.Processor
import com.intellij.ml.llm.completion.inline.addElementText
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.css.CssFile
import com.intellij.psi.search.PsiSearchScopeUtil
import com.intellij.psi.impl.source.tree.LeafPsiElement

class CssInlineCompletionContextCollector : InlineCompletionLanguageContextCollector {
  override fun start(place: PsiElement, processor: Processor) {
    // This filter is installed before the place is enqueued, so every later isAccessible check is
    // judged against the completion place.
    processor.setupAccessFilter { PsiSearchScopeUtil.isInScope(it.getUseScope(), place) }
    processor.enqueue(place)
  }

  override fun expandLevel(element: PsiElement, builder: ExpansionBuilder, processor: Processor) {
    if (element is PsiFile) {
      expandFile(element, builder, processor)
    }
  }

  private fun expandFile(file: PsiElement, builder: ExpansionBuilder, processor: Processor) {
    for (child in file.children) {
      // Leaf tokens such as braces or separators are skipped, so only structural children reach
      // the context.
      if (processor.isAccessible(child) && child !is LeafPsiElement) {
        builder.addExpandable(child, "")
        builder.addElementText(child)
      }
    }
  }

  override fun accept(element: PsiElement): Boolean {
    val file = element.containingFile
    return file is CssFile || file is HtmlCompatibleFile
  }
}
