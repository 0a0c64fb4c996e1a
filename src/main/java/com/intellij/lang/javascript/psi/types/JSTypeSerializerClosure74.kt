/*
 * Creates a TypeScriptTypeOfJSTypeImpl, handing the type source and character iterator unchanged
 * to its constructor.
 */
package com.intellij.lang.javascript.psi.types

import java.text.CharacterIterator

internal object JSTypeSerializerClosure74 : (JSTypeSource, CharacterIterator) -> TypeScriptTypeOfJSTypeImpl {
  override fun invoke(p1: JSTypeSource, p2: CharacterIterator) = TypeScriptTypeOfJSTypeImpl(p1, p2)
}
