package com.intellij.lang.javascript.psi.types

import com.intellij.lang.javascript.psi.types.evaluable.JSModuleReferenceType
import java.text.CharacterIterator

/**
 * Hands the source and the iterator to the JSModuleReferenceType constructor, which reads the module and qualified names.
 */
internal object JSTypeSerializerClosure47 : (JSTypeSource, CharacterIterator) -> JSModuleReferenceType {
  override fun invoke(source: JSTypeSource, inputStream: CharacterIterator): JSModuleReferenceType = JSModuleReferenceType(source, inputStream)
}
