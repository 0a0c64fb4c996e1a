package com.intellij.lang.javascript.psi.types

import com.intellij.lang.javascript.psi.types.evaluable.JSQualifiedReferenceType
import java.text.CharacterIterator

/**
 * Hands the source and the iterator to the JSQualifiedReferenceType constructor, which reads the reference name and the qualifier type.
 */
internal object JSTypeSerializerClosure44 : (JSTypeSource, CharacterIterator) -> JSQualifiedReferenceType {
  override fun invoke(source: JSTypeSource, inputStream: CharacterIterator): JSQualifiedReferenceType = JSQualifiedReferenceType(source, inputStream)
}
