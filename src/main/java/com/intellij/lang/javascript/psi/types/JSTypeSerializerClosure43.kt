package com.intellij.lang.javascript.psi.types

import com.intellij.lang.javascript.psi.types.evaluable.JSReferenceType
import java.text.CharacterIterator

/**
 * Hands the source and the iterator to the JSReferenceType constructor, which reads the reference name.
 */
internal object JSTypeSerializerClosure43 : (JSTypeSource, CharacterIterator) -> JSReferenceType {
  override fun invoke(source: JSTypeSource, inputStream: CharacterIterator): JSReferenceType = JSReferenceType(source, inputStream)
}
