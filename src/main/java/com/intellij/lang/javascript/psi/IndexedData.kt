package com.intellij.lang.javascript.psi

import com.intellij.lang.javascript.psi.types.JSTypeGenericId

/**
 * What indexing a type found in it: the type parameters it uses and those it declares itself, whether it holds types that are
 * not expanded yet (code-based types, polymorphic `this`, class expressions), whether a parameter in it is being applied, and
 * whether all its direct children are simple types.
 */
class IndexedData(
  val generics: Set<JSTypeGenericId> = emptySet(),
  val declaredGenerics: Set<JSTypeGenericId> = emptySet(),
  val unexpandedTypes: Boolean = false,
  val applyingGenerics: Boolean = false,
  val simpleNested: Boolean = true,
)
