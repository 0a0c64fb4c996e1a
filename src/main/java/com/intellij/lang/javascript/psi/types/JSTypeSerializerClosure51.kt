package com.intellij.lang.javascript.psi.types

import java.text.CharacterIterator

/**
 * Hands the source and the iterator to the JSTypeofTypeImpl constructor, which reads the expression's range.
 */
internal object JSTypeSerializerClosure51 : (JSTypeSource, CharacterIterator) -> JSTypeofTypeImpl {
  override fun invoke(source: JSTypeSource, inputStream: CharacterIterator): JSTypeofTypeImpl = JSTypeofTypeImpl(source, inputStream)
}
