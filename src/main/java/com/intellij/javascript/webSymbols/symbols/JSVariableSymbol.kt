/*
 * Extension that wraps a JS variable in a new JSVariableWebSymbol on each call.
 */
package com.intellij.javascript.webSymbols.symbols

import com.intellij.lang.javascript.psi.JSVariable

fun JSVariable.asWebSymbol(): JSVariableWebSymbol = JSVariableWebSymbol(this)
