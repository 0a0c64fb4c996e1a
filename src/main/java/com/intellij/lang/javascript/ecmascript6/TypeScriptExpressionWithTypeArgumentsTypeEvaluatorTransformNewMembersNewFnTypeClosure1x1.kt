/*
 * Binds a list of type arguments so that transform can be called as a one-argument function; a
 * null input throws NullPointerException.
 */
package com.intellij.lang.javascript.ecmascript6

import com.intellij.lang.javascript.psi.JSType

internal class TypeScriptExpressionWithTypeArgumentsTypeEvaluatorTransformNewMembersNewFnTypeClosure1x1(private val typeArgs: List<JSType>) :
    Function1<JSType?, JSType?> {
    override fun invoke(it: JSType?): JSType? {
        return TypeScriptExpressionWithTypeArgumentsTypeEvaluator.transform(it!!, typeArgs)
    }
}
