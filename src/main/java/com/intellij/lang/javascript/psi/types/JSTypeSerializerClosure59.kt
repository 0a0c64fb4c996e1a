/*
 * Builds a JSStubBasedExpressionType from a type source and a character iterator, passing both
 * unchanged to its constructor.
 */
package com.intellij.lang.javascript.psi.types

import com.intellij.lang.javascript.psi.types.evaluable.JSStubBasedExpressionType
import java.text.CharacterIterator

internal object JSTypeSerializerClosure59 : (JSTypeSource, CharacterIterator) -> JSStubBasedExpressionType {
  override fun invoke(p1: JSTypeSource, p2: CharacterIterator) = JSStubBasedExpressionType(p1, p2)
}
