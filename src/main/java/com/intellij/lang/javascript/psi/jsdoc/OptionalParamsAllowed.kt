package com.intellij.lang.javascript.psi.jsdoc

/**
 * Predicate over allowOptionalParams, to be lifted by MapToContainerFilter.
 */
private object OptionalParamsAllowed: (JSDocBlockTags) -> Boolean {
  override fun invoke(it: JSDocBlockTags): Boolean = it.allowOptionalParams
}
