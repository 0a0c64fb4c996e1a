/*
 * Creates a JSNumberType directly through its constructor, forwarding both the type source and the
 * character iterator.
 */
package com.intellij.lang.javascript.psi.types

import com.intellij.lang.javascript.psi.types.primitives.JSNumberType
import java.text.CharacterIterator

internal object JSTypeSerializerClosure7 : (JSTypeSource, CharacterIterator) -> JSNumberType {
  override fun invoke(p1: JSTypeSource, p2: CharacterIterator) = JSNumberType(p1, p2)
}
