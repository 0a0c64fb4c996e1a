/*
 * Predicate reading a tag's allowForced flag, for building the forced-allowed name container.
 */
package com.intellij.lang.javascript.psi.jsdoc

internal object ForcedAllowed: (JSDocBlockTags) -> Boolean {
  override fun invoke(it: JSDocBlockTags): Boolean = it.allowForced
}
