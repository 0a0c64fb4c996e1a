/*
 * A function object that creates a JSBigIntType by passing the type source and character iterator
 * straight to its constructor.
 */
package com.intellij.lang.javascript.psi.types

import com.intellij.lang.javascript.psi.types.primitives.JSBigIntType

import java.text.CharacterIterator

internal object JSTypeSerializerClosure8 : (JSTypeSource, CharacterIterator) -> JSBigIntType {
  override fun invoke(typeSource: JSTypeSource, inputStream: CharacterIterator): JSBigIntType = JSBigIntType(typeSource, inputStream)
}
