package com.intellij.ml.llm

import org.jetbrains.annotations.NonNls

/**
 * Resource bundle base name that message keys are looked up in.
 */
private const val BUNDLE: @NonNls String = "messages.LLMBundle"
