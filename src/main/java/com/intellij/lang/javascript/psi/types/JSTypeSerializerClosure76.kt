/*
 * A function object that creates a TypeScriptGenericThisTypeImpl by handing the type source and
 * character iterator to its constructor.
 */
package com.intellij.lang.javascript.psi.types

import java.text.CharacterIterator

internal object JSTypeSerializerClosure76 : (JSTypeSource, CharacterIterator) -> TypeScriptGenericThisTypeImpl {
  override fun invoke(typeSource: JSTypeSource, inputStream: CharacterIterator): TypeScriptGenericThisTypeImpl = TypeScriptGenericThisTypeImpl(typeSource, inputStream)
}
