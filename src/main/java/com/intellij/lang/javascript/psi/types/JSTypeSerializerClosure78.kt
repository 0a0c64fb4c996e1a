/*
 * A function object that creates a TypeScriptConditionalTypeGenericParameterImpl by passing the
 * type source and character iterator straight to its constructor.
 */
package com.intellij.lang.javascript.psi.types

import java.text.CharacterIterator

internal object JSTypeSerializerClosure78 : (JSTypeSource, CharacterIterator) -> TypeScriptConditionalTypeGenericParameterImpl {
  override fun invoke(typeSource: JSTypeSource, inputStream: CharacterIterator): TypeScriptConditionalTypeGenericParameterImpl = TypeScriptConditionalTypeGenericParameterImpl(typeSource, inputStream)
}
