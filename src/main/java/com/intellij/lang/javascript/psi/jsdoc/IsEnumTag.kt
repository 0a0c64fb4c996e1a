/*
 * Keeps only map entries whose tag takes its description from a fixed list (Description.ENUM).
 */
package com.intellij.lang.javascript.psi.jsdoc

internal object IsEnumTag: (Map.Entry<String, JSDocBlockTags>) -> Boolean {
  override fun invoke(it: Map.Entry<String, JSDocBlockTags>): Boolean = it.value.description == JSDocBlockTags.Description.ENUM
}
