/*
 * Singleton usable wherever a (JSTypeSource, CharacterIterator) function is expected, creating a
 * fresh JSIntersectionTypeImpl on every call.
 */
package com.intellij.lang.javascript.psi.types

import java.text.CharacterIterator

internal object JSTypeSerializerClosure27 : (JSTypeSource, CharacterIterator) -> JSIntersectionTypeImpl {
  override operator fun invoke(source: JSTypeSource, iterator: CharacterIterator): JSIntersectionTypeImpl =
    JSIntersectionTypeImpl(source, iterator)
}
