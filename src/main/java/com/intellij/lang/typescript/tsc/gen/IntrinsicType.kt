/*
 * A built-in type identified by a name string, with an integer holding object flags.
 */
package com.intellij.lang.typescript.tsc.gen

interface IntrinsicType
  : Type {
  val intrinsicName: String

  val objectFlags: Int
}
