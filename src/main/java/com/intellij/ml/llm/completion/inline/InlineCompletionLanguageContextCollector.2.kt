package com.intellij.ml.llm.completion.inline

import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiDocCommentBase
import com.intellij.psi.PsiElement

/**
 * Sentinel compared by reference in addChildrenFiltering, so only the instance returned by skip()
 * takes the whole-element shortcut; an equivalent lambda does not.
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
  // A skip() filter adds the element's full text in one piece instead of walking its children.
  if (skipper == EMPTY) {
    addElementText(element)
    return
  }
  var c = element.firstChild
  while (c != null) {
    val element = skipper(c) ?: break
    if (element == c) {
      addElementText(c)
      c = c.nextSibling
    } else {
      // Jumping to an element outside the sibling list would leave the loop walking another
      // parent's children, so it fails fast.
      if (element.parent != c.parent) throw AssertionError("Unexpected parent")
      c = element
    }
  }
}

fun InlineCompletionLanguageContextCollector.ExpansionBuilder.addText(text: CharSequence) = addTextRaw(text, -1)

/**
 * Two empty entries mark where the omitted range starts and ends without adding its text.
 */
fun InlineCompletionLanguageContextCollector.ExpansionBuilder.skipped(range: TextRange) {
  addTextRaw("", range.startOffset)
  addTextRaw("", range.endOffset)
}

fun skip(): (PsiElement) -> PsiElement? = EMPTY

fun <T: PsiElement> ((PsiElement) -> PsiElement?).process(tgt: T?, processor: (T) -> Unit): (PsiElement) -> PsiElement? {
  if (tgt == null) return this
  return { e ->
    if(e == tgt) {
      processor(tgt)
      // The handled element is consumed, so walking resumes at its next sibling; unmatched
      // elements fall through to the earlier filter.
      e.nextSibling
    } else {
      this(e)
    }
  }
}


fun <T1: PsiElement, T2: PsiElement> ((PsiElement) -> PsiElement?).processRange(from: T1?, to: T2?, processor: (T1, T2?) -> Unit): (PsiElement) -> PsiElement? {
  if (from == null) return this
  return { e ->
    if(e == from) {
      processor(from, to)
      // Skips past the whole from..to run; with a null end this yields null and the walk stops.
      to?.nextSibling
    } else {
      this(e)
    }
  }
}

fun ((PsiElement) -> PsiElement?).docComments(apply: Boolean = true): (PsiElement) -> PsiElement? {
  if (!apply) return this
  return { e -> if (e is PsiDocCommentBase) e.nextSibling else this@docComments(e) }
}
