/*
 * Marker type for statement nodes: a Node and JSDocContainer that carries a _statementBrand value.
 */
package com.intellij.lang.typescript.tsc.gen

interface Statement : Node, JSDocContainer {
  val _statementBrand: Any
}
