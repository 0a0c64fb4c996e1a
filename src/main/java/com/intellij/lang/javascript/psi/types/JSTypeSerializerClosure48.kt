package com.intellij.lang.javascript.psi.types

import java.text.CharacterIterator

/**
 * Hands the source and the iterator to the JSSimpleRecordTypeImpl constructor, which reads the member list.
 */
internal object JSTypeSerializerClosure48 : (JSTypeSource, CharacterIterator) -> JSSimpleRecordTypeImpl {
  override fun invoke(source: JSTypeSource, inputStream: CharacterIterator): JSSimpleRecordTypeImpl = JSSimpleRecordTypeImpl(source, inputStream)
}
