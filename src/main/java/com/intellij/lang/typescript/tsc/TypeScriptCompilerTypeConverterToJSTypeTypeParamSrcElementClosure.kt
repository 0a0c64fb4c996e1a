/*
 * Narrows a nullable PsiElement to TypeScriptGenericOrMappedTypeParameter through a singleton
 * function object.
 */
package com.intellij.lang.typescript.tsc

import com.intellij.lang.javascript.psi.ecma6.TypeScriptGenericOrMappedTypeParameter
import com.intellij.psi.PsiElement

internal object TypeScriptCompilerTypeConverterToJSTypeTypeParamSrcElementClosure : (PsiElement?) -> TypeScriptGenericOrMappedTypeParameter? {
  override fun invoke(element: PsiElement?): TypeScriptGenericOrMappedTypeParameter? {
    // A null element or any other element type yields null rather than throwing.
    return element as? TypeScriptGenericOrMappedTypeParameter
  }
}
