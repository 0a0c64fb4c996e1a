/*
 * Holds a language service's path, language version and optional locale as strings.
 */
package com.intellij.lang.typescript.compiler.languageService

import com.intellij.openapi.util.NlsSafe

data class LanguageServiceInfo(
  @NlsSafe val servicePath: String,
  @NlsSafe val languageVersion: String,
  @NlsSafe val locale: String?,
)
