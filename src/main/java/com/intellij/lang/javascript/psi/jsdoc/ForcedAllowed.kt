package com.intellij.lang.javascript.psi.jsdoc

/**
 * Predicate over allowForced, to be lifted to entries by MapToContainerFilter.
 */
private object ForcedAllowed: (JSDocBlockTags) -> Boolean {
  override fun invoke(it: JSDocBlockTags): Boolean = it.allowForced
}
