package com.intellij.lang.javascript.psi.types

import java.text.CharacterIterator

/**
 * Hands the source and the iterator to the JSTopLevelNamespace constructor, which reads the type context.
 */
internal object JSTypeSerializerClosure55 : (JSTypeSource, CharacterIterator) -> JSTopLevelNamespace {
  override fun invoke(source: JSTypeSource, inputStream: CharacterIterator): JSTopLevelNamespace = JSTopLevelNamespace(source, inputStream)
}
