/*
 * Creates a JSModuleTypeImpl by handing both arguments directly to its constructor.
 */
package com.intellij.lang.javascript.psi.types

import java.text.CharacterIterator

internal object JSTypeSerializerClosure62 : (JSTypeSource, CharacterIterator) -> JSModuleTypeImpl {
  override fun invoke(p1: JSTypeSource, p2: CharacterIterator) = JSModuleTypeImpl(p1, p2)
}
