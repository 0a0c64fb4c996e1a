package com.intellij.ml.llm.core.quota

/**
 * Where the user stands with the AI service quota, as last refreshed by [QuotaManager].
 */
enum class QuotaState {
  Unknown,
  EnoughQuota,
  QuotaReached
}
