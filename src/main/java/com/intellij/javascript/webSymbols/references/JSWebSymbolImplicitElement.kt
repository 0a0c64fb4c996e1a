/*
 * Maps each web-symbol JS kind to the implicit JS element type used to represent it, returning
 * null for the one kind with no counterpart.
 */
package com.intellij.javascript.webSymbols.references

import com.intellij.lang.javascript.psi.stubs.JSImplicitElement
import com.intellij.webSymbols.js.WebSymbolJsKind

internal fun WebSymbolJsKind.toImplicitElementKind(): JSImplicitElement.Type? {
  return when (this) {
    WebSymbolJsKind.Variable -> JSImplicitElement.Type.Variable
    WebSymbolJsKind.Function -> JSImplicitElement.Type.Function
    WebSymbolJsKind.Namespace -> JSImplicitElement.Type.Namespace
    WebSymbolJsKind.Class -> JSImplicitElement.Type.Class
    WebSymbolJsKind.Interface -> JSImplicitElement.Type.Interface
    WebSymbolJsKind.Property -> JSImplicitElement.Type.Property
    WebSymbolJsKind.Method -> JSImplicitElement.Type.Method
    // Enum and Alias have no dedicated implicit type in this mapping, so they fall back to Class,
    // as Module does.
    WebSymbolJsKind.Enum -> JSImplicitElement.Type.Class
    WebSymbolJsKind.Alias -> JSImplicitElement.Type.Class

    WebSymbolJsKind.Module -> JSImplicitElement.Type.Class
    // The return type is nullable only because of Type, so callers must handle a null result.
    WebSymbolJsKind.Type -> null

    // we use variable for object literals
    WebSymbolJsKind.ObjectLiteral -> JSImplicitElement.Type.Variable
  }
}
