/*
 * Keys for the Signature property map, one for each Signature member and with the same name; the
 * order of the constants sets the EnumMap iteration order.
 */
package com.intellij.lang.typescript.tsc.gen

enum class SignatureObjectProperty : TscObjectProperty {
  baseSignatureCache,
  canonicalSignatureCache,
  checker,
  compositeKind,
  compositeSignatures,
  declaration,
  erasedSignatureCache,
  flags,
  instantiations,
  isolatedSignatureType,
  mapper,
  minArgumentCount,
  optionalCallSignatureCache,
  parameters,
  resolvedMinArgumentCount,
  resolvedReturnType,
  resolvedTypePredicate,
  target,
  thisParameter,
  typeParameters,
}
