/*
 * Stateless function object that hands both arguments unchanged to the JSFunctionTypeImpl
 * constructor and returns the result.
 */
package com.intellij.lang.javascript.psi.types

import java.text.CharacterIterator

internal object JSTypeSerializerClosure30 : (JSTypeSource, CharacterIterator) -> JSFunctionTypeImpl {
  override operator fun invoke(source: JSTypeSource, iterator: CharacterIterator): JSFunctionTypeImpl =
    JSFunctionTypeImpl(source, iterator)
}
