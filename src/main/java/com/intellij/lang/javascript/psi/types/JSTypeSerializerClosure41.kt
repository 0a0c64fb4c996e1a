/*
 * Singleton usable as a (JSTypeSource, CharacterIterator) function, returning a new
 * JSBigIntLiteralTypeImpl built from both arguments.
 */
package com.intellij.lang.javascript.psi.types

import java.text.CharacterIterator

internal object JSTypeSerializerClosure41 : (JSTypeSource, CharacterIterator) -> JSBigIntLiteralTypeImpl {
  override operator fun invoke(source: JSTypeSource, iterator: CharacterIterator): JSBigIntLiteralTypeImpl =
    JSBigIntLiteralTypeImpl(source, iterator)
}
