/*
 * Reads the literal value from the inherited map; casting to Any throws when the entry is null or
 * missing.
 */
package com.intellij.lang.typescript.tsc.gen

import java.util.EnumMap

open class LiteralTypeBase(data: EnumMap<TypeObjectProperty, Any?>)
  : FreshableTypeBase(data), LiteralType {

  override val value: Any
    get() = data[TypeObjectProperty.value] as Any

}
