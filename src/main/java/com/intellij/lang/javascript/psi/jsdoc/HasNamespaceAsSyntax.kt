/*
 * Predicate exposing a tag's hasNamespaceAsSyntax flag for building name containers.
 */
package com.intellij.lang.javascript.psi.jsdoc

internal object HasNamespaceAsSyntax : (JSDocBlockTags) -> Boolean {
  override fun invoke(it: JSDocBlockTags): Boolean = it.hasNamespaceAsSyntax
}
