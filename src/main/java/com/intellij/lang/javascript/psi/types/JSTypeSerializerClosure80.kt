/*
 * A function object that creates a TypeScriptConditionalTypeJSTypeImpl by passing the type source
 * and character iterator to its constructor.
 */
package com.intellij.lang.javascript.psi.types

import java.text.CharacterIterator

internal object JSTypeSerializerClosure80 : (JSTypeSource, CharacterIterator) -> TypeScriptConditionalTypeJSTypeImpl {
  override fun invoke(typeSource: JSTypeSource, inputStream: CharacterIterator): TypeScriptConditionalTypeJSTypeImpl = TypeScriptConditionalTypeJSTypeImpl(typeSource, inputStream)
}
