/*
 * Singleton function that builds a JSPrimitiveArrayType by passing both the type source and the
 * character iterator to its constructor.
 */
package com.intellij.lang.javascript.psi.types

import com.intellij.lang.javascript.psi.types.primitives.JSPrimitiveArrayType
import java.text.CharacterIterator

internal object JSTypeSerializerClosure10 : (JSTypeSource, CharacterIterator) -> JSPrimitiveArrayType {
    override fun invoke(source: JSTypeSource, inputStream: CharacterIterator): JSPrimitiveArrayType =
        JSPrimitiveArrayType(source, inputStream)
}
