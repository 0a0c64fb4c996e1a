/*
 * Returns a new JSUintType constructed from the supplied type source and character iterator, with
 * no other logic.
 */
package com.intellij.lang.javascript.psi.types

import com.intellij.lang.javascript.psi.types.primitives.JSUintType
import java.text.CharacterIterator

internal object JSTypeSerializerClosure15 : (JSTypeSource, CharacterIterator) -> JSUintType {
    override fun invoke(source: JSTypeSource, inputStream: CharacterIterator): JSUintType =
        JSUintType(source, inputStream)
}
