/*
 * Predicate that accepts a value only when it is a GoResolvable, and returns false for null and
 * every other type.
 */
package com.intellij.ml.llm.go.context

import com.goide.psi.GoResolvable

object GoCodeDependencyCollectorCollectAndResolveReferencesToInvokeInlinedFilterIsInstanceClosure2x1 : (Any?) -> Boolean {
  override fun invoke(it: Any?): Boolean {
    return it is GoResolvable
  }
}
