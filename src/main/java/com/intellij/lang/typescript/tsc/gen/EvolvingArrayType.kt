/*
 * Object type holding an element type and an optional final array type.
 */
package com.intellij.lang.typescript.tsc.gen

interface EvolvingArrayType : ObjectType
{
   val elementType: Type
   val finalArrayType: Type?
}
