package com.intellij.lang.typescript.compiler.languageService

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile

/**
 * Tells the TypeScript service which unsaved files are configs that must be synced before a request.
 */
interface TypeScriptServiceExtension {
  fun isConfigFile(candidate: PsiFile, context: PsiElement): Boolean

  companion object {
    @JvmField
    val EP_NAME: ExtensionPointName<TypeScriptServiceExtension> = ExtensionPointName("JavaScript.TypeScript.serviceExtension")
  }
}
