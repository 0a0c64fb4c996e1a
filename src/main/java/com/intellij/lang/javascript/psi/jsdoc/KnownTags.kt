/*
 * Accepts every tag, so the container built from it holds all names and synonyms.
 */
package com.intellij.lang.javascript.psi.jsdoc

internal object KnownTags: (JSDocBlockTags) -> Boolean {
  override fun invoke(it: JSDocBlockTags): Boolean = true
}
