/*
 * Serves texts and types from the TypeObjectProperty-keyed map. The non-null casts throw on access
 * when either entry is missing.
 */
package com.intellij.lang.typescript.tsc.gen

import java.util.EnumMap

class TemplateLiteralTypeImpl(
  data: EnumMap<TypeObjectProperty, Any?>
) : InstantiableTypeBase(data), TemplateLiteralType {
  override val texts: List<String> get() = data[TypeObjectProperty.texts] as MutableList<String>
  override val types: List<Type> get() = data[TypeObjectProperty.types] as MutableList<Type>
}
