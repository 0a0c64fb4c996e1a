/*
 * Singleton (JSTypeSource, CharacterIterator) function; each invocation constructs a new
 * JSApplyIndexedAccessType from those two arguments, adding no logic of its own.
 */
package com.intellij.lang.javascript.psi.types

import com.intellij.lang.javascript.psi.types.evaluable.JSApplyIndexedAccessType
import java.text.CharacterIterator

internal object JSTypeSerializerClosure22 : (JSTypeSource, CharacterIterator) -> JSApplyIndexedAccessType {
    override fun invoke(source: JSTypeSource, inputStream: CharacterIterator): JSApplyIndexedAccessType =
        JSApplyIndexedAccessType(source, inputStream)
}
