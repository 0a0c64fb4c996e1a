/*
 * Reads a numeric literal's value from its TypeObjectProperty map and casts it to Number, which
 * throws if the value is absent.
 */
package com.intellij.lang.typescript.tsc.gen

import java.util.EnumMap

class NumberLiteralTypeImpl (data: EnumMap<TypeObjectProperty, Any?>) : LiteralTypeBase (data), NumberLiteralType {
  override val value: Number
    get() {
      return data[TypeObjectProperty.value] as Number
    }

}
