/*
 * Wraps TypeScriptTypeParser.buildFunctionType as a function object that builds a function type,
 * possibly null, from a function item.
 */
package com.intellij.lang.javascript.ecmascript6.types

import com.intellij.lang.javascript.psi.JSFunctionItem
import com.intellij.lang.javascript.psi.JSFunctionType
import com.intellij.lang.javascript.psi.types.TypeScriptTypeParser

internal object JSTypeSignatureChooserMapFunctionToTypesClosure : Function1<JSFunctionItem, JSFunctionType?> {
    override fun invoke(el: JSFunctionItem): JSFunctionType? {
        return TypeScriptTypeParser.buildFunctionType(el)
    }
}
