/*
 * Holds the token limit constant for file content in diff-based generation.
 */
@file:JvmName("AIDiffBasedCodeGenerationInteractionKt")

package com.intellij.ml.llm.core.chat.interactions.inplace

const val FILE_CONTENT_LIMIT_IN_TOKENS = 8000
