/*
 * Singleton function forwarding its source and iterator arguments to the JSTypeNumericKeyTypeImpl
 * constructor.
 */
package com.intellij.lang.javascript.psi.types

import java.text.CharacterIterator

internal object JSTypeSerializerClosure71 : (JSTypeSource, CharacterIterator) -> JSTypeNumericKeyTypeImpl {
  override fun invoke(p1: JSTypeSource, p2: CharacterIterator) = JSTypeNumericKeyTypeImpl(p1, p2)
}
