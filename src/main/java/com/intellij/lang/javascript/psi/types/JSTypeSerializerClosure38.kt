/*
 * Singleton function value that returns a new JSRestTypeImpl built from the supplied source and
 * iterator.
 */
package com.intellij.lang.javascript.psi.types

import java.text.CharacterIterator

internal object JSTypeSerializerClosure38 : (JSTypeSource, CharacterIterator) -> JSRestTypeImpl {
  override operator fun invoke(source: JSTypeSource, iterator: CharacterIterator): JSRestTypeImpl =
    JSRestTypeImpl(source, iterator)
}
