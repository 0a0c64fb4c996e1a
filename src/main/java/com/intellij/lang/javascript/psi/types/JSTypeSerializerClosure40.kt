/*
 * Function object with no state that constructs a fresh JSNumberLiteralTypeImpl from the given
 * source and iterator on each call.
 */
package com.intellij.lang.javascript.psi.types

import java.text.CharacterIterator

internal object JSTypeSerializerClosure40 : (JSTypeSource, CharacterIterator) -> JSNumberLiteralTypeImpl {
  override operator fun invoke(source: JSTypeSource, iterator: CharacterIterator): JSNumberLiteralTypeImpl =
    JSNumberLiteralTypeImpl(source, iterator)
}
