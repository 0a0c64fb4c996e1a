/*
 * Lists every name an entry's tag goes by, with its synonyms first and the entry's key appended
 * last.
 */
package com.intellij.lang.javascript.psi.jsdoc.impl

import com.intellij.lang.javascript.psi.jsdoc.JSDocTagDefinition

internal object JSDocCustomTagsMapToSetClosure2 : (Map.Entry<String, JSDocTagDefinition>) -> List<String> {
  override fun invoke(it: Map.Entry<String, JSDocTagDefinition>): List<String> = it.value.synonyms + it.key
}
