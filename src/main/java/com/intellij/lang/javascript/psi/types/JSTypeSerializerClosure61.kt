/*
 * Singleton function that forwards a type source and character iterator straight to
 * JSGeneratorReturnType's constructor.
 */
package com.intellij.lang.javascript.psi.types

import java.text.CharacterIterator

internal object JSTypeSerializerClosure61 : (JSTypeSource, CharacterIterator) -> JSGeneratorReturnType {
  override fun invoke(p1: JSTypeSource, p2: CharacterIterator) = JSGeneratorReturnType(p1, p2)
}
