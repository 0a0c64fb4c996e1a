/*
 * A one-argument function that applies transform with its fixed type arguments to a type; a null
 * input throws NullPointerException.
 */
package com.intellij.lang.javascript.ecmascript6

import com.intellij.lang.javascript.psi.JSType

internal class TypeScriptExpressionWithTypeArgumentsTypeEvaluatorTransformNewTypesNewTypeClosure1x1(private val typeArgs: List<JSType>) :
    Function1<JSType?, JSType?> {
    override fun invoke(it: JSType?): JSType? {
        return TypeScriptExpressionWithTypeArgumentsTypeEvaluator.transform(it!!, typeArgs)
    }
}
