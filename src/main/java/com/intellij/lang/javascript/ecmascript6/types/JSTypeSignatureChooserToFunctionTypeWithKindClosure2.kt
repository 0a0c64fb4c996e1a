/*
 * Wraps a function type in a FunctionTypeWithKind that records its maximum and minimum
 * type-parameter lengths, computed by the JSTypeSignatureChooser companion helpers.
 */
package com.intellij.lang.javascript.ecmascript6.types

import com.intellij.lang.javascript.ecmascript6.types.JSTypeSignatureChooser.Companion.maxTypeParametersLength
import com.intellij.lang.javascript.ecmascript6.types.JSTypeSignatureChooser.Companion.minTypeParametersLength
import com.intellij.lang.javascript.ecmascript6.types.JSTypeSignatureChooser.FunctionTypeWithKind
import com.intellij.lang.javascript.psi.JSFunctionType

internal object JSTypeSignatureChooserToFunctionTypeWithKindClosure2 : Function1<JSFunctionType, FunctionTypeWithKind> {
    override fun invoke(it: JSFunctionType): FunctionTypeWithKind {
        // Overload priority is always UNKNOWN here and the final argument is always null, whatever
        // the input.
        return FunctionTypeWithKind(
            it,
            maxTypeParametersLength(it),
            minTypeParametersLength(it),
            OverloadPriority.UNKNOWN, null
        )
    }
}
