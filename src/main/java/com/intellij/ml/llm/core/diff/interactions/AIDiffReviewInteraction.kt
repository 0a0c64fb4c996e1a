/*
 * Contract for ending an AI diff review. One key stores the interaction as user data on a diff
 * request, and the other exposes it through action data contexts.
 */
package com.intellij.ml.llm.core.diff.interactions

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.DataKey
import com.intellij.openapi.util.Key

/**
 * Represents an interaction choice for the AI diff file
 */
interface AIDiffReviewInteraction {
  fun finish(dataContext: DataContext)

  companion object {
    val KEY: Key<AIDiffReviewInteraction> = Key<AIDiffReviewInteraction>("ai.diff.interactions.diffReviewInteraction")

    val DATA_KEY: DataKey<AIDiffReviewInteraction> = DataKey.create<AIDiffReviewInteraction>("ai.diff.interactions.diffReviewInteraction")
  }
}
