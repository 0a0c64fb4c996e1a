/*
 * Singleton function value whose invoke constructs a JSTypeImpl from the supplied type source and
 * iterator.
 */
package com.intellij.lang.javascript.psi.types

import java.text.CharacterIterator

internal object JSTypeSerializerClosure3 : (JSTypeSource, CharacterIterator) -> JSTypeImpl {
  override operator fun invoke(source: JSTypeSource, iterator: CharacterIterator): JSTypeImpl =
    JSTypeImpl(source, iterator)
}
