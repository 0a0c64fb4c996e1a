/*
 * Returns a new JSTypeKeyTypeImpl built from the supplied type source and character iterator.
 */
package com.intellij.lang.javascript.psi.types

import java.text.CharacterIterator

internal object JSTypeSerializerClosure70 : (JSTypeSource, CharacterIterator) -> JSTypeKeyTypeImpl {
  override fun invoke(p1: JSTypeSource, p2: CharacterIterator) = JSTypeKeyTypeImpl(p1, p2)
}
