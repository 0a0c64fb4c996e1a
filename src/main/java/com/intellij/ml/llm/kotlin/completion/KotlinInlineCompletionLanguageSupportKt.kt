/*
 * Shared logger for this package, registered under the language support class.
 */
package com.intellij.ml.llm.kotlin.completion

import com.intellij.openapi.diagnostic.Logger

internal val logger = Logger.getInstance(KotlinInlineCompletionLanguageSupport::class.java)
