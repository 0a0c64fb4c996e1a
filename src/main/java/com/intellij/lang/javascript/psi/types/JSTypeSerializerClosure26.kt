/*
 * Stateless function object that turns a type source and a character iterator into a new
 * JSCompositeTypeImpl.
 */
package com.intellij.lang.javascript.psi.types

import java.text.CharacterIterator

internal object JSTypeSerializerClosure26 : (JSTypeSource, CharacterIterator) -> JSCompositeTypeImpl {
  override operator fun invoke(source: JSTypeSource, iterator: CharacterIterator): JSCompositeTypeImpl =
    JSCompositeTypeImpl(source, iterator)
}
