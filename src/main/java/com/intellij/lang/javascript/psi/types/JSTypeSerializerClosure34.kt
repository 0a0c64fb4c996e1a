/*
 * Singleton function value that builds a TypeScriptGenericParameterImpl, imported from the
 * typescript subpackage, by passing the type source and character iterator unchanged to its
 * constructor.
 */
package com.intellij.lang.javascript.psi.types

import com.intellij.lang.javascript.psi.types.typescript.TypeScriptGenericParameterImpl
import java.text.CharacterIterator

internal object JSTypeSerializerClosure34 : (JSTypeSource, CharacterIterator) -> TypeScriptGenericParameterImpl {
  override operator fun invoke(source: JSTypeSource, iterator: CharacterIterator): TypeScriptGenericParameterImpl =
    TypeScriptGenericParameterImpl(source, iterator)
}
