/*
 * Registers chat test-generation support implementations per language under their own extension
 * point.
 */
package com.intellij.ml.llm.core

import com.intellij.lang.LanguageExtension

object LLMGenerateTestsChatSupportBean : LanguageExtension<LLMGenerateTestsChatSupport>("com.intellij.ml.llm.generateTestsChatSupport")
