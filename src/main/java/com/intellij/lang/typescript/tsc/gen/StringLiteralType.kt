package com.intellij.lang.typescript.tsc.gen

interface StringLiteralType : LiteralType {
  /**
   * Non-null, so every implementation must supply a String.
   */
  val value: String
}
