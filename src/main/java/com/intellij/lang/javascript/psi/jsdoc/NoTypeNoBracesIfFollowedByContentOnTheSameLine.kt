/*
 * Predicate reading the tag flag of the same name, for the container of matching tag names.
 */
package com.intellij.lang.javascript.psi.jsdoc

internal object NoTypeNoBracesIfFollowedByContentOnTheSameLine : (JSDocBlockTags) -> Boolean {
  override fun invoke(it: JSDocBlockTags): Boolean = it.noTypeNoBracesIfFollowedByContentOnTheSameLine
}
