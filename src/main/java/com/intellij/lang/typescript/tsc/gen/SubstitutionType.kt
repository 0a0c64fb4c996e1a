/*
 * An InstantiableType that adds an Int objectFlags plus two required Type members, baseType and
 * constraint.
 */
package com.intellij.lang.typescript.tsc.gen

interface SubstitutionType : InstantiableType {
  val objectFlags: Int
  val baseType: Type
  val constraint: Type
}
