package com.intellij.ml.llm.core.settings

/**
 * Features whose options the settings page shows only where they apply.
 */
enum class LLMFeatureId {
  NAME_SUGGESTION,
  COMMIT_SUMMARY
}
