/*
 * Adapts a predicate on tag definitions into a predicate on map entries: only the entry's value is
 * tested and the key is ignored.
 */
package com.intellij.lang.javascript.psi.jsdoc.impl

import com.intellij.lang.javascript.psi.jsdoc.JSDocTagDefinition

internal class JSDocCustomTagsMapToSetClosure(private val filter: (JSDocTagDefinition) -> Boolean) : (Map.Entry<String, JSDocTagDefinition>) -> Boolean {
  override fun invoke(it: Map.Entry<String, JSDocTagDefinition>): Boolean {
    return filter(it.value)
  }
}
