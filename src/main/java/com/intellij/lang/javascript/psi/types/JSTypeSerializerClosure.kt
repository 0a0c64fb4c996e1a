/*
 * Rebuilds a JSAnyType from the character stream through JSAnyType.deserialize, ignoring the given
 * JSTypeSource entirely.
 */
package com.intellij.lang.javascript.psi.types

import java.text.CharacterIterator

internal object JSTypeSerializerClosure : (JSTypeSource, CharacterIterator) -> JSAnyType {
    override fun invoke(source: JSTypeSource, inputStream: CharacterIterator): JSAnyType =
        JSAnyType.deserialize(inputStream)
}
