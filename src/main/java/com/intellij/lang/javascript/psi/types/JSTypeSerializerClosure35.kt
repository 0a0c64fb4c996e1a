/*
 * Function object with no fields that creates a fresh JSGenericTypeImpl from the given source and
 * iterator.
 */
package com.intellij.lang.javascript.psi.types

import java.text.CharacterIterator

internal object JSTypeSerializerClosure35 : (JSTypeSource, CharacterIterator) -> JSGenericTypeImpl {
  override operator fun invoke(source: JSTypeSource, iterator: CharacterIterator): JSGenericTypeImpl =
    JSGenericTypeImpl(source, iterator)
}
