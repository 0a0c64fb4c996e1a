/*
 * Read-only view of a signature record: its parameters, minimum argument count, type parameters
 * and return type, plus cache and link fields that point to other Signature objects. Nullable
 * members may be absent, while minArgumentCount, parameters and flags are always non-null.
 */
package com.intellij.lang.typescript.tsc.gen

interface Signature {
  val baseSignatureCache: Signature?
  val canonicalSignatureCache: Signature?
  val checker: Any?
  val compositeKind: Int?
  val compositeSignatures: List<Signature>?
  val declaration: Any?
  val erasedSignatureCache: Signature?
  val flags: Any
  val instantiations: Map<String, Signature>?
  val isolatedSignatureType: ObjectType?
  val mapper: Any?
  val minArgumentCount: Int
  val optionalCallSignatureCache: Any?
  val parameters: List<Symbol>
  val resolvedMinArgumentCount: Int?
  val resolvedReturnType: Type?
  val resolvedTypePredicate: Any?
  val target: Signature?
  val thisParameter: Symbol?
  val typeParameters: List<TypeParameter>?
}
