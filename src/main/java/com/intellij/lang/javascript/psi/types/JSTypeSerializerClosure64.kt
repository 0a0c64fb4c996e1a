/*
 * Constructs a JSUnwrapPromiseType from the given source and iterator; holding no state, the
 * single object serves all callers.
 */
package com.intellij.lang.javascript.psi.types

import com.intellij.lang.javascript.psi.types.evaluable.JSUnwrapPromiseType
import java.text.CharacterIterator

internal object JSTypeSerializerClosure64 : (JSTypeSource, CharacterIterator) -> JSUnwrapPromiseType {
  override fun invoke(p1: JSTypeSource, p2: CharacterIterator) = JSUnwrapPromiseType(p1, p2)
}
