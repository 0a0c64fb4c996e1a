/*
 * Predicate: true when a tag's description setting is anything but NOT_SUPPORTED.
 */
package com.intellij.lang.javascript.psi.jsdoc

internal object DescriptionAllowed: (JSDocBlockTags) -> Boolean {
  override fun invoke(it: JSDocBlockTags): Boolean = it.description != JSDocBlockTags.Description.NOT_SUPPORTED
}
