package com.intellij.lang.javascript.psi.types

import com.intellij.lang.javascript.psi.types.evaluable.JSRequireCallExpressionType
import java.text.CharacterIterator

/**
 * Hands the source and the iterator to the JSRequireCallExpressionType constructor, which reads the module argument.
 */
internal object JSTypeSerializerClosure46 : (JSTypeSource, CharacterIterator) -> JSRequireCallExpressionType {
  override fun invoke(source: JSTypeSource, inputStream: CharacterIterator): JSRequireCallExpressionType = JSRequireCallExpressionType(source, inputStream)
}
