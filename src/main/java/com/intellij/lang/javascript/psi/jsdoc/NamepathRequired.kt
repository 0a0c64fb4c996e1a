/*
 * True only for tags whose namepath setting is REQUIRED, not OPTIONAL.
 */
package com.intellij.lang.javascript.psi.jsdoc

internal object NamepathRequired: (JSDocBlockTags) -> Boolean {
  override fun invoke(it: JSDocBlockTags): Boolean = it.namepath == JSDocBlockTags.Namepath.REQUIRED
}
