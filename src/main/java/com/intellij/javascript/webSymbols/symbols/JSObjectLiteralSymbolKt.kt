/*
 * Extension shortcut that wraps an object literal in JSObjectLiteralSymbol.
 */
package com.intellij.javascript.webSymbols.symbols

import com.intellij.lang.javascript.psi.JSObjectLiteralExpression

fun JSObjectLiteralExpression.asWebSymbol(): JSObjectLiteralSymbol =
  JSObjectLiteralSymbol(this)
