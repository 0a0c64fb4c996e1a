/*
 * Describes a conditional type: its root, check and extends types, plus optional resolved results
 * and two untyped mappers.
 */
package com.intellij.lang.typescript.tsc.gen

interface ConditionalType : InstantiableType {
  val root: ConditionalRoot
val checkType: Type
val extendsType: Type
val resolvedTrueType: Type?
val resolvedFalseType: Type?
val resolvedInferredTrueType: Type?
val resolvedDefaultConstraint: Type?
val mapper: Any?
val combinedMapper: Any?
}
