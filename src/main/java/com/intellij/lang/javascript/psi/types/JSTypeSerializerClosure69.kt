/*
 * Singleton factory creating a TypeScriptTypeOperatorJSTypeImpl from a type source and a character
 * iterator.
 */
package com.intellij.lang.javascript.psi.types

import java.text.CharacterIterator

internal object JSTypeSerializerClosure69 : (JSTypeSource, CharacterIterator) -> TypeScriptTypeOperatorJSTypeImpl {
  override fun invoke(p1: JSTypeSource, p2: CharacterIterator) = TypeScriptTypeOperatorJSTypeImpl(p1, p2)
}
