package com.intellij.lang.javascript.psi.types

import java.text.CharacterIterator

/**
 * Hands the source and the iterator to the JSTupleTypeImpl constructor, which reads the elements, the required flag, the rest index and the readonly flag.
 */
internal object JSTypeSerializerClosure50 : (JSTypeSource, CharacterIterator) -> JSTupleTypeImpl {
  override fun invoke(source: JSTypeSource, inputStream: CharacterIterator): JSTupleTypeImpl = JSTupleTypeImpl(source, inputStream)
}
