/*
 * Builds a JSClassExpressionType each time it is invoked, passing the type source first and the
 * iterator second.
 */
package com.intellij.lang.javascript.psi.types

import com.intellij.lang.javascript.psi.types.evaluable.JSClassExpressionType
import java.text.CharacterIterator

internal object JSTypeSerializerClosure67 : (JSTypeSource, CharacterIterator) -> JSClassExpressionType {
  override fun invoke(p1: JSTypeSource, p2: CharacterIterator) = JSClassExpressionType(p1, p2)
}
