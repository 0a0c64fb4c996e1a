/*
 * Singleton function usable wherever a (JSTypeSource, CharacterIterator) function is expected; it
 * returns a new JSPrimitiveReadonlyArrayType built from both arguments.
 */
package com.intellij.lang.javascript.psi.types

import com.intellij.lang.javascript.psi.types.primitives.JSPrimitiveReadonlyArrayType
import java.text.CharacterIterator

internal object JSTypeSerializerClosure11 : (JSTypeSource, CharacterIterator) -> JSPrimitiveReadonlyArrayType {
    override fun invoke(source: JSTypeSource, inputStream: CharacterIterator): JSPrimitiveReadonlyArrayType =
        JSPrimitiveReadonlyArrayType(source, inputStream)
}
