/*
 * Builds a new JSVoidType for each call by passing the type source and character iterator to its
 * constructor.
 */
package com.intellij.lang.javascript.psi.types

import com.intellij.lang.javascript.psi.types.primitives.JSVoidType
import java.text.CharacterIterator

internal object JSTypeSerializerClosure17 : (JSTypeSource, CharacterIterator) -> JSVoidType {
    override fun invoke(source: JSTypeSource, inputStream: CharacterIterator): JSVoidType =
        JSVoidType(source, inputStream)
}
