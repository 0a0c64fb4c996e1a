package com.intellij.lang.javascript.psi.types

import com.intellij.lang.javascript.psi.types.evaluable.JSReturnedExpressionType
import java.text.CharacterIterator

/**
 * Hands the source and the iterator to the JSReturnedExpressionType constructor, which reads the function's range.
 */
internal object JSTypeSerializerClosure58 : (JSTypeSource, CharacterIterator) -> JSReturnedExpressionType {
  override fun invoke(source: JSTypeSource, inputStream: CharacterIterator): JSReturnedExpressionType = JSReturnedExpressionType(source, inputStream)
}
