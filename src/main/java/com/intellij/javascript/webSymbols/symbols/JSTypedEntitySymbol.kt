/*
 * Extension that wraps a typed JS entity in a new JSTypedEntityWebSymbol on each call.
 */
package com.intellij.javascript.webSymbols.symbols

import com.intellij.lang.javascript.psi.ecma6.JSTypedEntity

fun JSTypedEntity.asWebSymbol(): JSTypedEntityWebSymbol = JSTypedEntityWebSymbol(this)
