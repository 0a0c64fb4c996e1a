// Stand-in for the host platform's StringEntry: one piece of a PartiallyKnownString, known or not, with the element and range it is written at.
package com.intellij.psi.util

import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement

sealed class StringEntry(val host: PsiElement?, val range: TextRange) {
  class Known(val value: String, host: PsiElement?, range: TextRange) : StringEntry(host, range)

  class Unknown(host: PsiElement?, range: TextRange) : StringEntry(host, range)
}
