/*
 * A function object that creates a TypeScriptTypePredicateTypeImpl by handing the type source and
 * character iterator to its constructor.
 */
package com.intellij.lang.javascript.psi.types

import java.text.CharacterIterator

internal object JSTypeSerializerClosure81 : (JSTypeSource, CharacterIterator) -> TypeScriptTypePredicateTypeImpl {
  override fun invoke(typeSource: JSTypeSource, inputStream: CharacterIterator): TypeScriptTypePredicateTypeImpl = TypeScriptTypePredicateTypeImpl(typeSource, inputStream)
}
