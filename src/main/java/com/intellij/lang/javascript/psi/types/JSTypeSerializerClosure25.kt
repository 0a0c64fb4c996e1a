/*
 * Each call yields a fresh JSBooleanLiteralTypeImpl, built by its constructor from the type source
 * and character iterator.
 */
package com.intellij.lang.javascript.psi.types

import java.text.CharacterIterator

internal object JSTypeSerializerClosure25 : (JSTypeSource, CharacterIterator) -> JSBooleanLiteralTypeImpl {
    override fun invoke(source: JSTypeSource, inputStream: CharacterIterator): JSBooleanLiteralTypeImpl =
        JSBooleanLiteralTypeImpl(source, inputStream)
}
