/*
 * Function object whose invoke builds a TypeScriptIndexedAccessJSTypeImpl from the given source
 * and character iterator.
 */
package com.intellij.lang.javascript.psi.types

import java.text.CharacterIterator

internal object JSTypeSerializerClosure73 : (JSTypeSource, CharacterIterator) -> TypeScriptIndexedAccessJSTypeImpl {
  override fun invoke(p1: JSTypeSource, p2: CharacterIterator) = TypeScriptIndexedAccessJSTypeImpl(p1, p2)
}
