/*
 * Language-specific collectors are looked up through a language extension point, and the first one
 * whose accept returns true is used. A collector fills an ExpansionBuilder with text tagged by its
 * source offset, where -1 means the text does not come from the file. The helper functions build
 * skipper functions by chaining: process, processRange and docComments each wrap an inner skipper
 * that starts from skip(). addChildrenFiltering walks an element's children and uses the skipper
 * to decide what to add.
 */
package com.intellij.ml.llm.completion.inline

import com.intellij.lang.LanguageExtension
import com.intellij.ml.llm.core.tokenizer.Tokenizer
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiReference
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiDocCommentBase

interface InlineCompletionLanguageContextCollector {
  fun start(place: PsiElement, processor: Processor)

  fun expandLevel(element: PsiElement, builder: ExpansionBuilder, processor: Processor)

  fun accept(element: PsiElement): Boolean

  /**
   * Language id of [file] in lower case.
   */
  fun getLanguageId(file: PsiFile): String = StringUtil.toLowerCase(file.language.id)

  interface ExpansionBuilder {
    // The tracking builder uses originalOffset to place the completion placeholder, and skips
    // tracking when it is -1.
    fun addTextRaw(text: CharSequence, originalOffset: Int)
    fun addExpandable(element: PsiElement?, placeholder: CharSequence)

    // When called, toModify must still have the same text length as original; modify runs before
    // expand.
    fun withModifiedPsi(toModify: PsiElement, original: PsiElement, modify: () -> Unit, expand: () -> Unit)
  }

  interface Processor {
    fun enqueue(ref: PsiReference?)
    fun enqueueAllReferencesUnder(e: PsiElement?)
    fun enqueue(e: PsiElement?)
    fun isAccessible(e: PsiElement): Boolean
    fun setupAccessFilter(filter: Function1<PsiElement, Boolean>)

    val completionElement: PsiElement
    val completionOffset: Int

    val tokenizer: Tokenizer
  }

  companion object {
    val EP = LanguageExtension<InlineCompletionLanguageContextCollector>("com.intellij.inlineCompletionContextCollector")
    fun collectorFor(element: PsiElement): InlineCompletionLanguageContextCollector? =
      EP.allForLanguage(element.language).firstOrNull { it.accept(element) }

    /**
     * Falls back to the lower-cased language id when no collector accepts the file.
     */
    fun getLanguageId(file: PsiFile): String = collectorFor(file)?.getLanguageId(file) ?: StringUtil.toLowerCase(file.language.id)
  }
}

/**
 * Identity skipper that keeps every child; addChildrenFiltering recognizes this exact instance and
 * adds the whole element at once.
 */
private val EMPTY: (PsiElement) -> PsiElement? = { it }

fun InlineCompletionLanguageContextCollector.ExpansionBuilder.addElementText(element: PsiElement?) {
  if (element == null) return
  val text = element.text
  addTextRaw(text, element.textRange.startOffset)
}

/**
 * Adds the children of [element] one by one; the [skipper] returns the element itself to add it,
 * a later sibling to skip up to it, or `null` to stop.
 */
fun InlineCompletionLanguageContextCollector.ExpansionBuilder.addChildrenFiltering(element: PsiElement?, skipper: (PsiElement) -> PsiElement?) {
  if (element == null) return
  // Compares references, so only the unwrapped skip() value takes this shortcut.
  if (skipper == EMPTY) {
    addElementText(element)
    return
  }
  var c = element.firstChild
  while (c != null) {
    // A null from the skipper ends the walk, and the remaining children are not added.
    val element = skipper(c) ?: break
    if (element == c) {
      addElementText(c)
      c = c.nextSibling
    } else {
      // The skipper may only jump to a sibling of c.
      if (element.parent != c.parent) throw AssertionError("Unexpected parent")
      // The returned sibling goes through the skipper again on the next pass.
      c = element
    }
  }
}

/**
 * Offset -1 means this text never carries the completion point.
 */
fun InlineCompletionLanguageContextCollector.ExpansionBuilder.addText(text: CharSequence) = addTextRaw(text, -1)

fun InlineCompletionLanguageContextCollector.ExpansionBuilder.skipped(range: TextRange) {
  // Moves tracking across the range without emitting its text, unless the completion point lies
  // inside it.
  addTextRaw("", range.startOffset)
  addTextRaw("", range.endOffset)
}

fun skip(): (PsiElement) -> PsiElement? = EMPTY

/**
 * When tgt is reached, processor handles it instead of its text being added, and the walk resumes
 * at its next sibling.
 */
fun <T: PsiElement> ((PsiElement) -> PsiElement?).process(tgt: T?, processor: (T) -> Unit): (PsiElement) -> PsiElement? {
  if (tgt == null) return this
  return { e ->
    if(e == tgt) {
      processor(tgt)
      e.nextSibling
    } else {
      this(e)
    }
  }
}


/**
 * Resumes after to; if to is null or has no next sibling, the walk stops.
 */
fun <T1: PsiElement, T2: PsiElement> ((PsiElement) -> PsiElement?).processRange(from: T1?, to: T2?, processor: (T1, T2?) -> Unit): (PsiElement) -> PsiElement? {
  if (from == null) return this
  return { e ->
    if(e == from) {
      processor(from, to)
      to?.nextSibling
    } else {
      this(e)
    }
  }
}

fun ((PsiElement) -> PsiElement?).docComments(apply: Boolean = true): (PsiElement) -> PsiElement? {
  if (!apply) return this
  // Doc comments are skipped by jumping to their next sibling.
  return { e -> if (e is PsiDocCommentBase) e.nextSibling else this@docComments(e) }
}
