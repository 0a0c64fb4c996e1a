/*
 * Produces a fresh JSPrimitiveFunctionType on each call, constructed from the given type source
 * together with the character iterator.
 */
package com.intellij.lang.javascript.psi.types

import com.intellij.lang.javascript.psi.types.primitives.JSPrimitiveFunctionType
import java.text.CharacterIterator

internal object JSTypeSerializerClosure12 : (JSTypeSource, CharacterIterator) -> JSPrimitiveFunctionType {
    override fun invoke(source: JSTypeSource, inputStream: CharacterIterator): JSPrimitiveFunctionType =
        JSPrimitiveFunctionType(source, inputStream)
}
