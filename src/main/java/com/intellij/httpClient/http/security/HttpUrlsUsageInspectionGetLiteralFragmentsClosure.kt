/*
 * Maps an offset in the decoded literal text to the matching offset in its host element by asking
 * the escaper, over the given whole range.
 */
package com.intellij.httpClient.http.security

import com.intellij.openapi.util.TextRange
import com.intellij.psi.LiteralTextEscaper
import com.intellij.psi.PsiLanguageInjectionHost

internal class HttpUrlsUsageInspectionGetLiteralFragmentsClosure(
  private val escaper: LiteralTextEscaper<out PsiLanguageInjectionHost>,
  private val wholeRange: TextRange,
) : (Int) -> Int {
  override fun invoke(it: Int): Int = escaper.getOffsetInHost(it, wholeRange)
}
