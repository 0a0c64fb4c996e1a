/*
 * Type carrying an optional resolved base constraint, index type and string index type.
 */
package com.intellij.lang.typescript.tsc.gen

interface InstantiableType : Type
{
   val resolvedBaseConstraint: Type?
   val resolvedIndexType: IndexType?
   val resolvedStringIndexType: IndexType?
}
