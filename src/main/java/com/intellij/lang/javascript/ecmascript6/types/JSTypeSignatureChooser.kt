package com.intellij.lang.javascript.ecmascript6.types

import com.intellij.lang.javascript.psi.JSFunctionType
import com.intellij.lang.javascript.psi.types.TypeScriptJSFunctionTypeImpl

/**
 * Chooses among the signatures of a function; the numbers of type arguments a signature takes.
 */
class JSTypeSignatureChooser {
  companion object {
    /** The number of type arguments the function type must be given: its type parameters without a default. */
    @JvmStatic
    fun minTypeParametersLength(functionType: JSFunctionType): Int =
      (functionType as? TypeScriptJSFunctionTypeImpl)?.genericDeclarations?.count { it.defaultType == null } ?: 0

    /** The number of type arguments the function type may be given: all its type parameters. */
    @JvmStatic
    fun maxTypeParametersLength(functionType: JSFunctionType): Int =
      (functionType as? TypeScriptJSFunctionTypeImpl)?.genericDeclarations?.size ?: 0
  }
}
