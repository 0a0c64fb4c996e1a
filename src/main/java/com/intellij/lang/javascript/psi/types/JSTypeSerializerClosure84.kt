/*
 * A stateless singleton function that creates a TypeScriptIntrinsicJSTypeImpl by passing the type
 * source and character iterator to its constructor, so one instance serves every call.
 */
package com.intellij.lang.javascript.psi.types

import com.intellij.lang.javascript.psi.types.primitives.TypeScriptIntrinsicJSTypeImpl

import java.text.CharacterIterator

internal object JSTypeSerializerClosure84 : (JSTypeSource, CharacterIterator) -> TypeScriptIntrinsicJSTypeImpl {
  override fun invoke(typeSource: JSTypeSource, inputStream: CharacterIterator): TypeScriptIntrinsicJSTypeImpl = TypeScriptIntrinsicJSTypeImpl(typeSource, inputStream)
}
