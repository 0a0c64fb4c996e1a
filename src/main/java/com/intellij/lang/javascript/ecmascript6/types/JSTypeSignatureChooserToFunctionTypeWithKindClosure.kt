/*
 * Casts a type to JSFunctionType when it is one and gives null otherwise, as a reusable function
 * object.
 */
package com.intellij.lang.javascript.ecmascript6.types

import com.intellij.lang.javascript.psi.JSFunctionType
import com.intellij.lang.javascript.psi.JSType

internal object JSTypeSignatureChooserToFunctionTypeWithKindClosure : Function1<JSType, JSFunctionType?> {
    override fun invoke(it: JSType): JSFunctionType? {
        return (if (it is JSFunctionType) it else null)
    }
}
