/*
 * Function object returning a fresh ES6ImportCallType built from the type source and character
 * iterator it receives.
 */
package com.intellij.lang.javascript.psi.types

import com.intellij.lang.javascript.psi.types.evaluable.ES6ImportCallType
import java.text.CharacterIterator

internal object JSTypeSerializerClosure65 : (JSTypeSource, CharacterIterator) -> ES6ImportCallType {
  override fun invoke(p1: JSTypeSource, p2: CharacterIterator) = ES6ImportCallType(p1, p2)
}
