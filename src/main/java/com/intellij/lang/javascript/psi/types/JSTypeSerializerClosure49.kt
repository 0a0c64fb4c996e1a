package com.intellij.lang.javascript.psi.types

import java.text.CharacterIterator

/**
 * Hands the source and the iterator to the JSStringLiteralTypeImpl constructor, which reads the widening flag and the literal.
 */
internal object JSTypeSerializerClosure49 : (JSTypeSource, CharacterIterator) -> JSStringLiteralTypeImpl {
  override fun invoke(source: JSTypeSource, inputStream: CharacterIterator): JSStringLiteralTypeImpl = JSStringLiteralTypeImpl(source, inputStream)
}
