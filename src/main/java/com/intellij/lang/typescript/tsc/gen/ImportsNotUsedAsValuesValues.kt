/*
 * Integer codes for Remove, Preserve and Error, numbered 0 to 2.
 */
package com.intellij.lang.typescript.tsc.gen

object ImportsNotUsedAsValuesValues {
  val Remove = 0
  val Preserve = 1
  val Error = 2
}
