package com.intellij.lang.javascript.psi.types

import java.text.CharacterIterator

/**
 * Hands the source and the iterator to the JSRecordTypeImpl constructor, which reads the member list.
 */
internal object JSTypeSerializerClosure42 : (JSTypeSource, CharacterIterator) -> JSRecordTypeImpl {
  override fun invoke(source: JSTypeSource, inputStream: CharacterIterator): JSRecordTypeImpl = JSRecordTypeImpl(source, inputStream)
}
