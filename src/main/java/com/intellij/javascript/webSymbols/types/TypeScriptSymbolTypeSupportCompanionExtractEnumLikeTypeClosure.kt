/*
 * Keeps a JSType when it is a union, a string literal or comes from a TypeScript enum, and
 * otherwise returns an explicitly declared never type, so the result is never null.
 */
package com.intellij.javascript.webSymbols.types

import com.intellij.lang.javascript.psi.JSType
import com.intellij.lang.javascript.psi.ecma6.TypeScriptEnum
import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory
import com.intellij.lang.javascript.psi.types.JSStringLiteralTypeImpl
import com.intellij.lang.javascript.psi.types.JSTypeSource
import com.intellij.lang.javascript.psi.types.JSUnionType

object TypeScriptSymbolTypeSupportCompanionExtractEnumLikeTypeClosure : (JSType?) -> JSType {

  override fun invoke(it: JSType?): JSType {
    val tse = it?.source?.sourceElement as? TypeScriptEnum
    val isEnumLike = it is JSUnionType || tse != null || it is JSStringLiteralTypeImpl
    // A null input passes none of the checks, so it also gets the never type.
    return it?.takeIf { isEnumLike } ?: JSNamedTypeFactory.createNeverType(JSTypeSource.EXPLICITLY_DECLARED)
  }
}
