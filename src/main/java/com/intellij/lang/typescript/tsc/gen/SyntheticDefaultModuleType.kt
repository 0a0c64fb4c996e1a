/*
 * A Type that exposes two further types, and either of them may be null.
 */
package com.intellij.lang.typescript.tsc.gen

interface SyntheticDefaultModuleType : Type {
  val syntheticType: Type?
  val defaultOnlyType: Type?
}
