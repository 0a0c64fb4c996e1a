/*
 * Declares the language extension point used to look up each language's
 * LLMCodeCompletionUnderCommentSupport implementation.
 */
package com.intellij.ml.llm.core

import com.intellij.lang.LanguageExtension

object LLMCodeCompletionUnderCommentSupportBean
: LanguageExtension<LLMCodeCompletionUnderCommentSupport>("com.intellij.ml.llm.codeCompletionUnderCommentSupport")
