/*
 * A stateless singleton function that creates a TypeScriptGenericDeclarationTypeImpl from a type
 * source and character iterator by calling its constructor with both, so one instance serves every
 * call.
 */
package com.intellij.lang.javascript.psi.types

import com.intellij.lang.javascript.psi.types.typescript.TypeScriptGenericDeclarationTypeImpl

import java.text.CharacterIterator

internal object JSTypeSerializerClosure77 : (JSTypeSource, CharacterIterator) -> TypeScriptGenericDeclarationTypeImpl {
  override fun invoke(typeSource: JSTypeSource, inputStream: CharacterIterator): TypeScriptGenericDeclarationTypeImpl =
    TypeScriptGenericDeclarationTypeImpl(typeSource, inputStream)
}
