/*
 * True only when a tag accepts a type and also allows it after the namepath.
 */
package com.intellij.lang.javascript.psi.jsdoc

internal object TypeAllowedAfterNamepath: (JSDocBlockTags) -> Boolean {
  override fun invoke(it: JSDocBlockTags): Boolean = it.type != JSDocBlockTags.Type.NOT_SUPPORTED && it.allowTypeAfterNamepath
}
