/*
 * A function object that creates a TypeScriptAwaitedJSTypeImpl by handing the type source and
 * character iterator to its constructor.
 */
package com.intellij.lang.javascript.psi.types

import java.text.CharacterIterator

internal object JSTypeSerializerClosure85 : (JSTypeSource, CharacterIterator) -> TypeScriptAwaitedJSTypeImpl {
  override fun invoke(typeSource: JSTypeSource, inputStream: CharacterIterator): TypeScriptAwaitedJSTypeImpl = TypeScriptAwaitedJSTypeImpl(typeSource, inputStream)
}
