/*
 * Backs BigIntLiteralType with LiteralTypeBase's EnumMap; value throws if its entry is missing or
 * not a PseudoBigInt.
 */
package com.intellij.lang.typescript.tsc.gen

import java.util.EnumMap

class BigIntLiteralTypeImpl(data: EnumMap<TypeObjectProperty, Any?>) : LiteralTypeBase(data), BigIntLiteralType {
  override val value: PseudoBigInt
    get() = getData().get(TypeObjectProperty.value) as PseudoBigInt
}
