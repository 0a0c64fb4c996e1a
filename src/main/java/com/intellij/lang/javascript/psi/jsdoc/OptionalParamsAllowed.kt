/*
 * Predicate reading allowOptionalParams, which only PARAM and PROPERTY set.
 */
package com.intellij.lang.javascript.psi.jsdoc

internal object OptionalParamsAllowed: (JSDocBlockTags) -> Boolean {
  override fun invoke(it: JSDocBlockTags): Boolean = it.allowOptionalParams
}
