/*
 * Function object, run by doHighlight in a read action, that returns HTML highlighting for only
 * the type span of fakeText, or null.
 */
package com.intellij.lang.javascript.documentation

import com.intellij.psi.PsiElement

internal class HtmlHighlightingGetter(
  private val afterTypeElement: PsiElement,
  private val fakeText: String,
  private val startOffset: Int,
  private val endOffset: Int,
) : () -> CharSequence? {
  override fun invoke(): CharSequence? =
    JSHtmlHighlightingUtil.tryGetHtmlHighlighting(afterTypeElement, fakeText, null, startOffset, endOffset)
}
