package com.intellij.lang.javascript.psi.types

import java.text.CharacterIterator

/**
 * Hands the source and the iterator to the JSUniqueSymbolTypeImpl constructor, which reads nothing of its own.
 */
internal object JSTypeSerializerClosure54 : (JSTypeSource, CharacterIterator) -> JSUniqueSymbolTypeImpl {
  override fun invoke(source: JSTypeSource, inputStream: CharacterIterator): JSUniqueSymbolTypeImpl = JSUniqueSymbolTypeImpl(source, inputStream)
}
