/*
 * Obtains a JSUndefinedType from JSNamedTypeFactory using only the type source; this code never
 * reads the iterator, leaving its position unchanged.
 */
package com.intellij.lang.javascript.psi.types

import com.intellij.lang.javascript.psi.types.primitives.JSUndefinedType
import java.text.CharacterIterator

internal object JSTypeSerializerClosure16 : (JSTypeSource, CharacterIterator) -> JSUndefinedType {
    override fun invoke(typeSource: JSTypeSource, iterator: CharacterIterator): JSUndefinedType =
        JSNamedTypeFactory.createUndefinedType(typeSource)
}
