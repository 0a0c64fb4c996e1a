/*
 * A function object that creates a JSTaggedLiteralKeyTypeImpl by passing the type source and
 * character iterator to its constructor.
 */
package com.intellij.lang.javascript.psi.types

import java.text.CharacterIterator

internal object JSTypeSerializerClosure82 : (JSTypeSource, CharacterIterator) -> JSTaggedLiteralKeyTypeImpl {
  override fun invoke(typeSource: JSTypeSource, inputStream: CharacterIterator): JSTaggedLiteralKeyTypeImpl = JSTaggedLiteralKeyTypeImpl(typeSource, inputStream)
}
