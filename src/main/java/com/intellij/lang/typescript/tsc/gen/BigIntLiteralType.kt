/*
 * Literal type narrowing the inherited value property to PseudoBigInt.
 */
package com.intellij.lang.typescript.tsc.gen

interface BigIntLiteralType : LiteralType {
  override val value: PseudoBigInt
}
