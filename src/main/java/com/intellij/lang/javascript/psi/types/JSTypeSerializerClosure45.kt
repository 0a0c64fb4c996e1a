package com.intellij.lang.javascript.psi.types

import com.intellij.lang.javascript.psi.types.evaluable.JSNumericIndexerAccessType
import java.text.CharacterIterator

/**
 * Hands the source and the iterator to the JSNumericIndexerAccessType constructor, which reads the indexed type.
 */
internal object JSTypeSerializerClosure45 : (JSTypeSource, CharacterIterator) -> JSNumericIndexerAccessType {
  override fun invoke(source: JSTypeSource, inputStream: CharacterIterator): JSNumericIndexerAccessType = JSNumericIndexerAccessType(source, inputStream)
}
