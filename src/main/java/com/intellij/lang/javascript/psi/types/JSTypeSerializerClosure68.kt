/*
 * Turns the JSObjectLiteralExpressionType constructor into a two-argument function value that can
 * be stored or passed like any other factory.
 */
package com.intellij.lang.javascript.psi.types

import com.intellij.lang.javascript.psi.types.evaluable.JSObjectLiteralExpressionType
import java.text.CharacterIterator

internal object JSTypeSerializerClosure68 : (JSTypeSource, CharacterIterator) -> JSObjectLiteralExpressionType {
  override fun invoke(p1: JSTypeSource, p2: CharacterIterator) = JSObjectLiteralExpressionType(p1, p2)
}
