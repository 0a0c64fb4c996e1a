/*
 * Adds a String getter for value to LiteralTypeBase; it throws if that entry is missing or is not
 * a String.
 */
package com.intellij.lang.typescript.tsc.gen

import java.util.EnumMap

class StringLiteralTypeImpl(
  data: EnumMap<TypeObjectProperty, Any?>
) : LiteralTypeBase(data), StringLiteralType {
  override val value: String
    get() = data[TypeObjectProperty.value] as String
}
