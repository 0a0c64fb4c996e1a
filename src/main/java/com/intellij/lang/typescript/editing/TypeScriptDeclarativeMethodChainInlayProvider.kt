/*
 * Limits the shared JavaScript method-chain inlay hints to TypeScript. Both the file-language
 * check and the per-element dialect check require a TypeScript dialect, and a null dialect is
 * rejected. Types in these hints are shown as their plain type text.
 */
package com.intellij.lang.typescript.editing

import com.intellij.lang.Language
import com.intellij.lang.javascript.DialectOptionHolder
import com.intellij.lang.javascript.JSLanguageDialect
import com.intellij.lang.javascript.editing.JSDeclarativeMethodChainsInlayProvider
import com.intellij.lang.javascript.psi.JSType

internal class TypeScriptDeclarativeMethodChainInlayProvider : JSDeclarativeMethodChainsInlayProvider() {
  override fun isLanguageSupported(language: Language): Boolean {
    return language is JSLanguageDialect && language.optionHolder.isTypeScript
  }

  override fun isSupportedDialect(dialectOfElement: DialectOptionHolder?): Boolean {
    return dialectOfElement != null && dialectOfElement.isTypeScript
  }

  override fun presentableType(type: JSType): String = type.typeText
}
