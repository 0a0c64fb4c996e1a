/*
 * Returns a new JSApplyNewType whose constructor receives both the type source and the character
 * iterator passed to invoke.
 */
package com.intellij.lang.javascript.psi.types

import com.intellij.lang.javascript.psi.types.evaluable.JSApplyNewType
import java.text.CharacterIterator

internal object JSTypeSerializerClosure20 : (JSTypeSource, CharacterIterator) -> JSApplyNewType {
    override fun invoke(source: JSTypeSource, inputStream: CharacterIterator): JSApplyNewType =
        JSApplyNewType(source, inputStream)
}
