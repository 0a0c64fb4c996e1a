/*
 * Declares a per-language check for whether an intention counts as beta.
 */
package com.intellij.ml.llm.intentions.chat

import com.intellij.lang.Language

interface LLMIntentionBeta {
  fun isBetaFor(language: Language): Boolean
}
