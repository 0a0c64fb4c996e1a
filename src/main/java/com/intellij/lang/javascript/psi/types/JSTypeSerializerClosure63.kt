/*
 * Stateless singleton mapping a type source and character iterator to a new JSBestChoiceTypeImpl,
 * with the arguments passed in the same order.
 */
package com.intellij.lang.javascript.psi.types

import com.intellij.lang.javascript.psi.types.evaluable.JSBestChoiceTypeImpl
import java.text.CharacterIterator

internal object JSTypeSerializerClosure63 : (JSTypeSource, CharacterIterator) -> JSBestChoiceTypeImpl {
  override fun invoke(p1: JSTypeSource, p2: CharacterIterator) = JSBestChoiceTypeImpl(p1, p2)
}
