package com.intellij.lang.typescript.tsc.gen

/**
 * Declares a nullable intrinsic type whose objectFlags stays a non-null Int.
 */
interface NullableType : IntrinsicType {
  override val objectFlags: Int
}
