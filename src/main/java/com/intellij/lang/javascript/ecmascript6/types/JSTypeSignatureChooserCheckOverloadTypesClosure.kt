/*
 * Reads the simple type of a parameter type decorator, as a reusable function object; the result
 * may be null.
 */
package com.intellij.lang.javascript.ecmascript6.types

import com.intellij.lang.javascript.psi.JSParameterTypeDecorator
import com.intellij.lang.javascript.psi.JSType

internal object JSTypeSignatureChooserCheckOverloadTypesClosure : Function1<JSParameterTypeDecorator, JSType?> {
    override fun invoke(el: JSParameterTypeDecorator): JSType? {
        return el.simpleType
    }
}
