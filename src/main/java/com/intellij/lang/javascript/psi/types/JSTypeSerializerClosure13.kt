/*
 * Creates a new JSStringType for every invocation, forwarding the type source and character
 * iterator straight into its constructor.
 */
package com.intellij.lang.javascript.psi.types

import com.intellij.lang.javascript.psi.types.primitives.JSStringType
import java.text.CharacterIterator

internal object JSTypeSerializerClosure13 : (JSTypeSource, CharacterIterator) -> JSStringType {
    override fun invoke(source: JSTypeSource, inputStream: CharacterIterator): JSStringType =
        JSStringType(source, inputStream)
}
