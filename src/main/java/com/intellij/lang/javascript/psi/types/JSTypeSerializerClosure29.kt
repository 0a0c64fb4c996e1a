/*
 * Builds a new JSFreshObjectLiteralTypeImpl from the given source and iterator, and caches nothing
 * between calls to invoke.
 */
package com.intellij.lang.javascript.psi.types

import java.text.CharacterIterator

internal object JSTypeSerializerClosure29 : (JSTypeSource, CharacterIterator) -> JSFreshObjectLiteralTypeImpl {
  override fun invoke(source: JSTypeSource, iterator: CharacterIterator): JSFreshObjectLiteralTypeImpl =
    JSFreshObjectLiteralTypeImpl(source, iterator)
}
