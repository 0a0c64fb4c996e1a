// Stand-in for the host platform's PartiallyKnownString: a string built in code from known pieces and unknown ones, each with where it is written.
package com.intellij.psi.util

import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement

class PartiallyKnownString(val segments: List<StringEntry>) {
  /** One known piece: the value, written in the host at the range. */
  constructor(string: String, host: PsiElement?, textRange: TextRange) : this(listOf(StringEntry.Known(string, host, textRange)))

  /** The known pieces joined, the unknown ones left out. */
  val concatenationOfKnown: String
    get() = segments.filterIsInstance<StringEntry.Known>().joinToString("") { it.value }

  /** The whole string, when every piece is known; else null. */
  val valueIfKnown: String?
    get() = if (segments.all { it is StringEntry.Known }) concatenationOfKnown else null

  override fun toString(): String = segments.joinToString("") { if (it is StringEntry.Known) it.value else "{?}" }
}
