package com.intellij.lang.javascript.psi.types

import com.intellij.lang.javascript.psi.types.evaluable.JSThisType
import java.text.CharacterIterator

/**
 * Hands the source and the iterator to the JSThisType constructor, which reads nothing of its own.
 */
internal object JSTypeSerializerClosure56 : (JSTypeSource, CharacterIterator) -> JSThisType {
  override fun invoke(source: JSTypeSource, inputStream: CharacterIterator): JSThisType = JSThisType(source, inputStream)
}
