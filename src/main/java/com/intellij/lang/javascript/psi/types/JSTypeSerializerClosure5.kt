package com.intellij.lang.javascript.psi.types

import com.intellij.lang.javascript.psi.types.primitives.JSIntType
import java.text.CharacterIterator

/**
 * Hands the source and the iterator to the JSIntType constructor, which reads the type context.
 */
internal object JSTypeSerializerClosure5 : (JSTypeSource, CharacterIterator) -> JSIntType {
  override fun invoke(source: JSTypeSource, inputStream: CharacterIterator): JSIntType = JSIntType(source, inputStream)
}
