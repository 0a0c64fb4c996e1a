/*
 * Constructs a new JSArrayTypeImpl from the given type source and character iterator on every
 * call.
 */
package com.intellij.lang.javascript.psi.types

import java.text.CharacterIterator

internal object JSTypeSerializerClosure23 : (JSTypeSource, CharacterIterator) -> JSArrayTypeImpl {
    override fun invoke(source: JSTypeSource, inputStream: CharacterIterator): JSArrayTypeImpl =
        JSArrayTypeImpl(source, inputStream)
}
