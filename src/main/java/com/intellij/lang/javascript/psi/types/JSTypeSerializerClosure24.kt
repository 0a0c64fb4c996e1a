/*
 * Passes the type source and character iterator unchanged to the JSReadonlyArrayTypeImpl
 * constructor and returns the new instance.
 */
package com.intellij.lang.javascript.psi.types

import java.text.CharacterIterator

internal object JSTypeSerializerClosure24 : (JSTypeSource, CharacterIterator) -> JSReadonlyArrayTypeImpl {
    override fun invoke(source: JSTypeSource, inputStream: CharacterIterator): JSReadonlyArrayTypeImpl =
        JSReadonlyArrayTypeImpl(source, inputStream)
}
