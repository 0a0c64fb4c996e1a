/*
 * Declares the read-only view of a union or intersection type: its constituent types plus cached
 * property, index and base-constraint results.
 */
package com.intellij.lang.typescript.tsc.gen

interface UnionOrIntersectionType : Type {
    val types: List<Type> // Constituent types
    val objectFlags: Int
    val propertyCache: Map<String, Symbol>?
    val propertyCacheWithoutObjectFunctionPropertyAugment: Map<String, Symbol>?
    val resolvedProperties: List<Symbol>
    val resolvedIndexType: IndexType
    val resolvedStringIndexType: IndexType
    val resolvedBaseConstraint: Type
}
