package com.intellij.lang.javascript.psi.types

import java.text.CharacterIterator

/**
 * Hands the source and the iterator to the JSContextualTypeOfImpl constructor, which reads the text range.
 */
internal object JSTypeSerializerClosure52 : (JSTypeSource, CharacterIterator) -> JSContextualTypeOfImpl {
  override fun invoke(source: JSTypeSource, inputStream: CharacterIterator): JSContextualTypeOfImpl = JSContextualTypeOfImpl(source, inputStream)
}
