/*
 * Asks JSNamedTypeFactory for a never type from the type source alone, leaving the iterator
 * unread, then casts it; a result that is not a TypeScriptNeverTypeImpl throws ClassCastException.
 */
package com.intellij.lang.javascript.psi.types

import com.intellij.lang.javascript.psi.types.primitives.TypeScriptNeverTypeImpl
import java.text.CharacterIterator

internal object JSTypeSerializerClosure18 : (JSTypeSource, CharacterIterator) -> TypeScriptNeverTypeImpl {
    override fun invoke(typeSource: JSTypeSource, iterator: CharacterIterator): TypeScriptNeverTypeImpl =
        JSNamedTypeFactory.createNeverType(typeSource) as TypeScriptNeverTypeImpl
}
