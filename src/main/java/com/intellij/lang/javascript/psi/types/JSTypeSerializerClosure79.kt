/*
 * A function object that creates a TypeScriptMappedTypeGenericParameterImpl by handing the type
 * source and character iterator to its constructor.
 */
package com.intellij.lang.javascript.psi.types

import java.text.CharacterIterator

internal object JSTypeSerializerClosure79 : (JSTypeSource, CharacterIterator) -> TypeScriptMappedTypeGenericParameterImpl {
  override fun invoke(typeSource: JSTypeSource, inputStream: CharacterIterator): TypeScriptMappedTypeGenericParameterImpl = TypeScriptMappedTypeGenericParameterImpl(typeSource, inputStream)
}
