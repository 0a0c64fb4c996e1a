/*
 * Reads its tuple target from the property map; a value that is not a tuple fails the cast.
 */
package com.intellij.lang.typescript.tsc.gen

import java.util.EnumMap

class TupleTypeReferenceImpl(
  data: EnumMap<TypeObjectProperty, Any?>,
) : TypeReferenceBase(data), TupleTypeReference {

  override val target: TupleType
    get() = data[TypeObjectProperty.target] as TupleType
}
