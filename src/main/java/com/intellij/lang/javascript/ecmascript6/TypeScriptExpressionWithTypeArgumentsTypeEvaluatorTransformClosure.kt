/*
 * Turns transform with a fixed list of type arguments into a one-argument function; passing null
 * throws NullPointerException.
 */
package com.intellij.lang.javascript.ecmascript6

import com.intellij.lang.javascript.psi.JSType

internal class TypeScriptExpressionWithTypeArgumentsTypeEvaluatorTransformClosure(private val typeArgs: List<JSType>) :
    Function1<JSType?, JSType?> {
    override fun invoke(it: JSType?): JSType? {
        return TypeScriptExpressionWithTypeArgumentsTypeEvaluator.transform(it!!, typeArgs)
    }
}
