/*
 * Singleton function that reads a JSDocBlockTags value's allowTypeNoBraces flag and returns it
 * unchanged.
 */
package com.intellij.lang.javascript.psi.jsdoc

internal object JSDocBlockTagsCompanionAllowNoBracesInTypeClosure : (JSDocBlockTags) -> Boolean {
  override fun invoke(tags: JSDocBlockTags): Boolean = tags.allowTypeNoBraces
}
