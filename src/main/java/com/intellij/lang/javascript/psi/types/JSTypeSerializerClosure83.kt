/*
 * A function object that creates a TypeScriptTemplateLiteralJSTypeImpl by passing the type source
 * and character iterator straight to its constructor.
 */
package com.intellij.lang.javascript.psi.types

import java.text.CharacterIterator

internal object JSTypeSerializerClosure83 : (JSTypeSource, CharacterIterator) -> TypeScriptTemplateLiteralJSTypeImpl {
  override fun invoke(typeSource: JSTypeSource, inputStream: CharacterIterator): TypeScriptTemplateLiteralJSTypeImpl =
    TypeScriptTemplateLiteralJSTypeImpl(typeSource, inputStream)
}
