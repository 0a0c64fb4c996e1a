/*
 * Applies transform with a stored list of type arguments to each non-null type it receives; a null
 * input throws NullPointerException.
 */
package com.intellij.lang.javascript.ecmascript6

import com.intellij.lang.javascript.psi.JSType

internal class TypeScriptExpressionWithTypeArgumentsTypeEvaluatorTransformNewTypesClosure2x1(private val typeArgs: List<JSType>) :
    Function1<JSType?, JSType?> {
    override fun invoke(it: JSType?): JSType? {
        return TypeScriptExpressionWithTypeArgumentsTypeEvaluator.transform(it!!, typeArgs)
    }
}
