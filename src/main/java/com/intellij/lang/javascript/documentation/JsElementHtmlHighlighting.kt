/*
 * Function object that highlights all of fakeText, from 0 to its length, as HTML against the
 * parsed element; it may return null.
 */
package com.intellij.lang.javascript.documentation

import com.intellij.lang.javascript.psi.JSElement
import com.intellij.psi.PsiElement

internal class JsElementHtmlHighlighting(
  private val jsElement: JSElement,
  private val fakeText: String,
) : () -> CharSequence? {
  override fun invoke(): CharSequence? =
    JSHtmlHighlightingUtil.tryGetHtmlHighlighting(jsElement as PsiElement, fakeText, null, 0, fakeText.length)
}
