package com.intellij.lang.typescript.tsc.gen

/**
 * Only resolvedBaseTypes is a required list here; its elements are untyped Any.
 */
interface InterfaceType : ObjectType
{
   val typeParameters: List<TypeParameter/* /* TypeParameter[] */ */>?  // Type parameters (undefined if non-generic)
   val outerTypeParameters: List<TypeParameter/* /* TypeParameter[] */ */>?  // Outer type parameters (undefined if none)
   val localTypeParameters: List<TypeParameter/* /* TypeParameter[] */ */>?  // Local type parameters (undefined if none)
   val thisType: TypeParameter? /* /* TypeParameter */ */  // The "this" type (undefined if none)
   val resolvedBaseConstructorType: Type?  // Resolved base constructor type of class or interface
   val resolvedBaseTypes: List<Any>
   // A nullable flag; unset reads as null, not false.
   val baseTypesResolved: Boolean?
}
