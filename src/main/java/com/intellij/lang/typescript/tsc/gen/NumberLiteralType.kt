package com.intellij.lang.typescript.tsc.gen

/**
 * Narrows a literal type's value to Number, for numeric literal types.
 */
interface NumberLiteralType : LiteralType {
  override val value: Number
}
