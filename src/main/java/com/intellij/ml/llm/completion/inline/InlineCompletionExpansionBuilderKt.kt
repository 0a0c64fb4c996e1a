/*
 * Declares the attribute key that marks inserted completion placeholder text.
 */
@file:JvmName("InlineCompletionExpansionBuilderKt")

package com.intellij.ml.llm.completion.inline

import com.intellij.openapi.util.Key

val PLACEHOLDER: Key<Boolean> = Key.create<Boolean>("PLACEHOLDER")
