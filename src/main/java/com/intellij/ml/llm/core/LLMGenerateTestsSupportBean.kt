/*
 * Registers test-generation support implementations per language under the generateTestsSupport
 * extension point.
 */
package com.intellij.ml.llm.core

import com.intellij.lang.LanguageExtension

object LLMGenerateTestsSupportBean : LanguageExtension<LLMGenerateTestsSupport>("com.intellij.ml.llm.generateTestsSupport")
