/*
 * Stateless function object that constructs a JSIterableComponentTypeImpl from a type source and
 * character iterator on each call.
 */
package com.intellij.lang.javascript.psi.types

import java.text.CharacterIterator

internal object JSTypeSerializerClosure37 : (JSTypeSource, CharacterIterator) -> JSIterableComponentTypeImpl {
  override operator fun invoke(source: JSTypeSource, iterator: CharacterIterator): JSIterableComponentTypeImpl =
    JSIterableComponentTypeImpl(source, iterator)
}
