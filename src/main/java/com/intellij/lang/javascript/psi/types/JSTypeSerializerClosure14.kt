/*
 * Function object mapping a type source and character iterator to a new JSSymbolType built by that
 * type's constructor.
 */
package com.intellij.lang.javascript.psi.types

import com.intellij.lang.javascript.psi.types.primitives.JSSymbolType
import java.text.CharacterIterator

internal object JSTypeSerializerClosure14 : (JSTypeSource, CharacterIterator) -> JSSymbolType {
    override fun invoke(source: JSTypeSource, inputStream: CharacterIterator): JSSymbolType =
        JSSymbolType(source, inputStream)
}
