package com.intellij.lang.javascript.psi.types

import java.text.CharacterIterator

/**
 * Hands the source and the iterator to the JSSpreadTypeImpl constructor, which reads the iterable type.
 */
internal object JSTypeSerializerClosure57 : (JSTypeSource, CharacterIterator) -> JSSpreadTypeImpl {
  override fun invoke(source: JSTypeSource, inputStream: CharacterIterator): JSSpreadTypeImpl = JSSpreadTypeImpl(source, inputStream)
}
