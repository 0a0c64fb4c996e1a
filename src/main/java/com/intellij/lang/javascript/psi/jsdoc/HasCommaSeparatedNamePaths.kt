/*
 * Predicate exposing a tag's commaSeparatedNamePaths flag for building name containers.
 */
package com.intellij.lang.javascript.psi.jsdoc

internal object HasCommaSeparatedNamePaths : (JSDocBlockTags) -> Boolean {
  override fun invoke(it: JSDocBlockTags): Boolean = it.commaSeparatedNamePaths
}
