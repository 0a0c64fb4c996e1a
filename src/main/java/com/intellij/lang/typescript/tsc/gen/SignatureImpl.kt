/*
 * Implements Signature on top of a property map keyed by SignatureObjectProperty. Each getter
 * looks up its own key in the data inherited from TscObject and casts the stored value to the
 * declared type. Nothing is computed or cached here, so every read reflects what the map holds at
 * that moment. SignatureObjectFactory builds instances from a filled map.
 */
package com.intellij.lang.typescript.tsc.gen

import java.util.EnumMap

class SignatureImpl(
  data: EnumMap<SignatureObjectProperty, Any?>
) : TscObject<SignatureObjectProperty>(data), Signature {
  override val baseSignatureCache: Signature?
    get() = data[SignatureObjectProperty.baseSignatureCache] as Signature?
  override val canonicalSignatureCache: Signature?
    get() = data[SignatureObjectProperty.canonicalSignatureCache] as Signature?
  override val checker: Any?
    get() = data[SignatureObjectProperty.checker]
  override val compositeKind: Int?
    get() = data[SignatureObjectProperty.compositeKind] as Int?
  override val compositeSignatures: List<Signature>?
    get() = data[SignatureObjectProperty.compositeSignatures] as MutableList<Signature>?
  override val declaration: Any?
    get() = data[SignatureObjectProperty.declaration]
  override val erasedSignatureCache: Signature?
    get() = data[SignatureObjectProperty.erasedSignatureCache] as Signature?
  override val flags: Any
    get() = data[SignatureObjectProperty.flags] as Any
  /**
   * The generic cast is unchecked, so the map's key and value types are not verified here.
   */
  override val instantiations: Map<String, Signature>?
    get() = data[SignatureObjectProperty.instantiations] as Map<String, Signature>?
  override val isolatedSignatureType: ObjectType?
    get() = data[SignatureObjectProperty.isolatedSignatureType] as ObjectType?
  override val mapper: Any?
    get() = data[SignatureObjectProperty.mapper]
  /**
   * A non-null cast like this one throws if the key is missing or holds null, whereas the nullable
   * getters just return null.
   */
  override val minArgumentCount: Int
    get() = data[SignatureObjectProperty.minArgumentCount] as Int
  override val optionalCallSignatureCache: Any?
    get() = data[SignatureObjectProperty.optionalCallSignatureCache]
  /**
   * The cast to MutableList checks only the list class and not its elements, so a non-Symbol
   * element fails later, at the point where it is used as a Symbol.
   */
  override val parameters: List<Symbol>
    get() = data[SignatureObjectProperty.parameters] as MutableList<Symbol>
  override val resolvedMinArgumentCount: Int?
    get() = data[SignatureObjectProperty.resolvedMinArgumentCount] as Int?
  override val resolvedReturnType: Type?
    get() = data[SignatureObjectProperty.resolvedReturnType] as Type?
  override val resolvedTypePredicate: Any?
    get() = data[SignatureObjectProperty.resolvedTypePredicate]
  override val target: Signature?
    get() = data[SignatureObjectProperty.target] as Signature?
  override val thisParameter: Symbol?
    get() = data[SignatureObjectProperty.thisParameter] as Symbol?
  override val typeParameters: List<TypeParameter>?
    get() = data[SignatureObjectProperty.typeParameters] as MutableList<TypeParameter>?
}
