/*
 * Adapts a per-tag predicate to map entries by applying it to the entry's value, ignoring the key.
 */
package com.intellij.lang.javascript.psi.jsdoc

internal class MapToContainerFilter(private val filter: (JSDocBlockTags) -> Boolean)
  : (Map.Entry<String, JSDocBlockTags>) -> Boolean {
  override fun invoke(it: Map.Entry<String, JSDocBlockTags>): Boolean = filter(it.value)
}
