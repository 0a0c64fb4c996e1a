/*
 * Maps its two arguments, a type source and a character iterator, directly onto a newly
 * constructed JSApplyTypeofType.
 */
package com.intellij.lang.javascript.psi.types

import com.intellij.lang.javascript.psi.types.evaluable.JSApplyTypeofType
import java.text.CharacterIterator

internal object JSTypeSerializerClosure21 : (JSTypeSource, CharacterIterator) -> JSApplyTypeofType {
    override fun invoke(source: JSTypeSource, inputStream: CharacterIterator): JSApplyTypeofType =
        JSApplyTypeofType(source, inputStream)
}
