/*
 * A predicate that is true only for JSPrimitiveLiteralType values of any type argument; null and
 * all other values give false.
 */
package com.intellij.javascript.webSymbols.types

import com.intellij.lang.javascript.psi.types.JSPrimitiveLiteralType

object TypeScriptSymbolTypeSupportGetEnumValuesLambdaInlinedFilterIsInstanceClosure8x1 : (Any?) -> Boolean {
  override fun invoke(it: Any?): Boolean {
    return it is JSPrimitiveLiteralType<*>
  }
}
