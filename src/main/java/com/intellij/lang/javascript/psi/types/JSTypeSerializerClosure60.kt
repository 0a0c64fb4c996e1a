/*
 * Wraps the JSAsyncReturnType constructor as a singleton function, forwarding the source and
 * iterator unchanged.
 */
package com.intellij.lang.javascript.psi.types

import java.text.CharacterIterator

internal object JSTypeSerializerClosure60 : (JSTypeSource, CharacterIterator) -> JSAsyncReturnType {
  override fun invoke(p1: JSTypeSource, p2: CharacterIterator) = JSAsyncReturnType(p1, p2)
}
