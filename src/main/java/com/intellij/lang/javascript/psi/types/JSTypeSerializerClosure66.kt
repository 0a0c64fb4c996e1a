/*
 * Forwards a type source and iterator to the TypeScriptObjectJSTypeImpl constructor and returns
 * the result.
 */
package com.intellij.lang.javascript.psi.types

import java.text.CharacterIterator

internal object JSTypeSerializerClosure66 : (JSTypeSource, CharacterIterator) -> TypeScriptObjectJSTypeImpl {
  override fun invoke(p1: JSTypeSource, p2: CharacterIterator) = TypeScriptObjectJSTypeImpl(p1, p2)
}
