/*
 * Wraps construction of a JSApplyCallType, giving its constructor the type source and the
 * character iterator exactly as received.
 */
package com.intellij.lang.javascript.psi.types

import com.intellij.lang.javascript.psi.types.evaluable.JSApplyCallType
import java.text.CharacterIterator

internal object JSTypeSerializerClosure19 : (JSTypeSource, CharacterIterator) -> JSApplyCallType {
    override fun invoke(source: JSTypeSource, inputStream: CharacterIterator): JSApplyCallType =
        JSApplyCallType(source, inputStream)
}
