/*
 * Collects completion context for HTML-compatible files by walking the PSI outward from the caret.
 * start queues the caret element and allows access only to elements whose use scope contains it.
 * Each expansion of a file adds the text of its top-level tags and marks those tags as expandable.
 * Expanding a tag marks its sub-tags as expandable, and also queues linked .css references and
 * embedded script children for separate processing.
 */
package com.intellij.ml.llm.javascript.completion.html

import com.intellij.lang.html.HtmlCompatibleFile
import com.intellij.lang.javascript.psi.JSEmbeddedContent
import com.intellij.ml.llm.completion.inline.InlineCompletionLanguageContextCollector
import com.intellij.ml.llm.completion.inline.InlineCompletionLanguageContextCollector.ExpansionBuilder
import com.intellij.ml.llm.completion.inline.InlineCompletionLanguageContextCollector.Processor
import com.intellij.ml.llm.completion.inline.addElementText
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.search.PsiSearchScopeUtil
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.xml.XmlTag

internal class HtmlInlineCompletionContextCollector : InlineCompletionLanguageContextCollector {

  override fun start(place: PsiElement, processor: Processor) {
    processor.enqueue(place)
    // The filter is bound to the start place, so it stays in effect for the whole walk.
    processor.setupAccessFilter { PsiSearchScopeUtil.isInScope(it.useScope, place) }
  }

  override fun expandLevel(element: PsiElement, builder: ExpansionBuilder, processor: Processor) {
    if (element is HtmlCompatibleFile) expandFile(element, builder, processor)
    else if (element is XmlTag) expandTag(element, builder, processor)
  }

  private fun expandFile(element: HtmlCompatibleFile, builder: ExpansionBuilder, processor: Processor) {
    // Only tags directly under the file's first child are taken; an empty file adds nothing.
    element.firstChild
      ?.let { PsiTreeUtil.getChildrenOfTypeAsList(it, XmlTag::class.java) }
      ?.forEach {
        builder.addElementText(it)
        builder.addExpandable(it, "")
      }
  }

  private fun expandTag(element: XmlTag, builder: ExpansionBuilder, processor: Processor) {
    // Only link tags whose href value ends in ".css" are followed, and only through the last
    // reference on the value.
    if (element.name == "link" && element.getAttribute("href") != null) {
      element.getAttribute("href")?.let { attr ->
        attr.value?.takeIf { attr != null && it.endsWith(".css") }?.let {
          val reference = attr.valueElement?.references?.lastOrNull()
          processor.enqueue(reference)
        }
      }
    }
    if (element.name == "script"){
      // Each direct child of the embedded script content is queued on its own; scripts without
      // embedded content add nothing.
      PsiTreeUtil.getChildOfType(element, JSEmbeddedContent::class.java)?.children?.forEach {
        processor.enqueue(it)
      }
    }

    // Sub-tags are registered as expandable but their text is not added here.
    element.subTags.forEach { builder.addExpandable(it, "") }
  }

  /**
   * The id is the file type name in lower case.
   */
  override fun getLanguageId(file: PsiFile): String =
    StringUtil.toLowerCase(file.fileType.name)

  override fun accept(element: PsiElement): Boolean =
    element.containingFile is HtmlCompatibleFile
}
