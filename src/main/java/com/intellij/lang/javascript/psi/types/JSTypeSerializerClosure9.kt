/*
 * A function object that creates a JSObjectType by passing the type source and character iterator
 * straight to its constructor.
 */
package com.intellij.lang.javascript.psi.types

import com.intellij.lang.javascript.psi.types.primitives.JSObjectType

import java.text.CharacterIterator

internal object JSTypeSerializerClosure9 : (JSTypeSource, CharacterIterator) -> JSObjectType {
  override fun invoke(typeSource: JSTypeSource, inputStream: CharacterIterator): JSObjectType = JSObjectType(typeSource, inputStream)
}
