/*
 * A freshable type that carries a non-null literal value of unspecified runtime type.
 */
package com.intellij.lang.typescript.tsc.gen

interface LiteralType
  : FreshableType {
  val value: Any
}
