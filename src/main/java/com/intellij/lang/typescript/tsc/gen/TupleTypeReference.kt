/*
 * A type reference whose target is narrowed to a tuple type.
 */
package com.intellij.lang.typescript.tsc.gen

interface TupleTypeReference : TypeReference {
  override val target : TupleType
}
