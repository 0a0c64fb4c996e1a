/*
 * Produces a TypeScriptStringMappingTypeImpl on each call by passing the source and iterator to
 * its constructor.
 */
package com.intellij.lang.javascript.psi.types

import java.text.CharacterIterator

internal object JSTypeSerializerClosure72 : (JSTypeSource, CharacterIterator) -> TypeScriptStringMappingTypeImpl {
  override fun invoke(p1: JSTypeSource, p2: CharacterIterator) = TypeScriptStringMappingTypeImpl(p1, p2)
}
