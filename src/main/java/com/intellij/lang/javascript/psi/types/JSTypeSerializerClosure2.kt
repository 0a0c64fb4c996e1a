/*
 * Reads a string via JSTypeSerializer.readString: exactly "j" yields JSUnknownType.JS_INSTANCE,
 * anything else TS_INSTANCE; the type source is ignored.
 */
package com.intellij.lang.javascript.psi.types

import java.text.CharacterIterator

internal object JSTypeSerializerClosure2 : (JSTypeSource, CharacterIterator) -> JSUnknownType {
    override fun invoke(source: JSTypeSource, inputStream: CharacterIterator): JSUnknownType =
        if (JSTypeSerializer.readString(inputStream) == "j") JSUnknownType.JS_INSTANCE
        else JSUnknownType.TS_INSTANCE
}
