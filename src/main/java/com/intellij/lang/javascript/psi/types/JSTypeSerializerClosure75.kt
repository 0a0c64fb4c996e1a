/*
 * A function object that builds a TypeScriptMappedJSTypeImpl by passing the type source and
 * character iterator to its constructor.
 */
package com.intellij.lang.javascript.psi.types

import java.text.CharacterIterator

internal object JSTypeSerializerClosure75 : (JSTypeSource, CharacterIterator) -> TypeScriptMappedJSTypeImpl {
  override fun invoke(typeSource: JSTypeSource, inputStream: CharacterIterator): TypeScriptMappedJSTypeImpl = TypeScriptMappedJSTypeImpl(typeSource, inputStream)
}
