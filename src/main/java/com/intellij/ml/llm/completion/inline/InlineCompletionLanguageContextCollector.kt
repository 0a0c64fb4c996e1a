package com.intellij.ml.llm.completion.inline

import com.intellij.lang.LanguageExtension
import com.intellij.ml.llm.core.tokenizer.Tokenizer
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiReference

interface InlineCompletionLanguageContextCollector {
  fun start(place: PsiElement, processor: Processor)

  fun expandLevel(element: PsiElement, builder: ExpansionBuilder, processor: Processor)

  fun accept(element: PsiElement): Boolean

  /**
   * Language id of [file] in lower case.
   */
  fun getLanguageId(file: PsiFile): String = StringUtil.toLowerCase(file.language.id)

  interface ExpansionBuilder {
    fun addTextRaw(text: CharSequence, originalOffset: Int)
    fun addExpandable(element: PsiElement?, placeholder: CharSequence)

    // modify runs before expand, and toModify must not be changed before this call; expand then
    // describes the modified element in place of original.
    fun withModifiedPsi(toModify: PsiElement, original: PsiElement, modify: () -> Unit, expand: () -> Unit)
  }

  interface Processor {
    fun enqueue(ref: PsiReference?)
    fun enqueueAllReferencesUnder(e: PsiElement?)
    fun enqueue(e: PsiElement?)
    fun isAccessible(e: PsiElement): Boolean
    fun setupAccessFilter(filter: Function1<PsiElement, Boolean>)

    fun getCompletionElement(): PsiElement
    /**
     * The offset of the completion point in the document, which is tracked through expansion.
     */
    fun getCompletionOffset(): Int

    fun getTokenizer(): Tokenizer
  }

  companion object {
    val EP = LanguageExtension<InlineCompletionLanguageContextCollector>("com.intellij.inlineCompletionContextCollector")
    /**
     * The first registered collector for the element's language that accepts the element wins; the
     * result is null when none does.
     */
    fun collectorFor(element: PsiElement): InlineCompletionLanguageContextCollector? =
      EP.allForLanguage(element.language).firstOrNull { it.accept(element) }

    /**
     * Falls back to the lower-cased language id when no collector accepts the file.
     */
    fun getLanguageId(file: PsiFile): String = collectorFor(file)?.getLanguageId(file) ?: StringUtil.toLowerCase(file.language.id)
  }
}
