package com.intellij.lang.javascript.psi.types

import java.text.CharacterIterator

/**
 * Hands the source and the iterator to the JSWidenType constructor, which reads the widened type.
 */
internal object JSTypeSerializerClosure53 : (JSTypeSource, CharacterIterator) -> JSWidenType {
  override fun invoke(source: JSTypeSource, inputStream: CharacterIterator): JSWidenType = JSWidenType(source, inputStream)
}
