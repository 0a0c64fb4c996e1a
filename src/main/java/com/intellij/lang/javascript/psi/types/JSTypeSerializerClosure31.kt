/*
 * Function object that creates a TypeScriptJSFunctionTypeImpl from a type source and character
 * iterator, with a new instance each call.
 */
package com.intellij.lang.javascript.psi.types

import java.text.CharacterIterator

internal object JSTypeSerializerClosure31 : (JSTypeSource, CharacterIterator) -> TypeScriptJSFunctionTypeImpl {
  override operator fun invoke(source: JSTypeSource, iterator: CharacterIterator): TypeScriptJSFunctionTypeImpl =
    TypeScriptJSFunctionTypeImpl(source, iterator)
}
