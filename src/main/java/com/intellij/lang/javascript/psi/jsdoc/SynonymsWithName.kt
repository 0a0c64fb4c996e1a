/*
 * Lists a tag's synonyms followed by its map key, e.g. [arg, argument, param] for PARAM.
 */
package com.intellij.lang.javascript.psi.jsdoc

internal object SynonymsWithName: (Map.Entry<String, JSDocBlockTags>) -> List<String> {
  override fun invoke(it: Map.Entry<String, JSDocBlockTags>): List<String> = it.value.synonyms + it.key
}
