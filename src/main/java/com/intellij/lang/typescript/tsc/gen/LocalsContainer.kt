/*
 * A node that may hold a name-to-symbol map of locals, plus a brand field and an untyped
 * nextContainer.
 */
package com.intellij.lang.typescript.tsc.gen

interface LocalsContainer
  : Node {
  val _localsContainerBrand: Any

  val locals: Map<String, Symbol>?

  val nextContainer: Any?
}
