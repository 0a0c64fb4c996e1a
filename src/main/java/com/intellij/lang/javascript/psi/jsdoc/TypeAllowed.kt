/*
 * True when a tag accepts a type at all, optional or required.
 */
package com.intellij.lang.javascript.psi.jsdoc

internal object TypeAllowed: (JSDocBlockTags) -> Boolean {
  override fun invoke(it: JSDocBlockTags): Boolean = it.type != JSDocBlockTags.Type.NOT_SUPPORTED
}
