/*
 * Object type that records a source Type, its MappedType and an IndexType constraint.
 */
package com.intellij.lang.typescript.tsc.gen

interface ReverseMappedType : ObjectType {

    val source: Type

    val mappedType: MappedType

    val constraintType: IndexType

}
