/*
 * Marks nodes that denote types by adding a brand field to Node.
 */
package com.intellij.lang.typescript.tsc.gen

interface TypeNode : Node {
  var _typeNodeBrand: Any
  override val kind: Int
}
