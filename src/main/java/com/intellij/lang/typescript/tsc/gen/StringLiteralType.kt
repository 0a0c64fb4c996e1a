/*
 * A LiteralType whose inherited value member is narrowed to String.
 */
package com.intellij.lang.typescript.tsc.gen

interface StringLiteralType : LiteralType {
  override val value: String
}
