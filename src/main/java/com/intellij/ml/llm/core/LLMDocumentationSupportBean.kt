/*
 * Registers documentation support implementations per language under the documentationSupport
 * extension point.
 */
package com.intellij.ml.llm.core

import com.intellij.lang.LanguageExtension

object LLMDocumentationSupportBean: LanguageExtension<LLMDocumentationSupport>("com.intellij.ml.llm.documentationSupport")
