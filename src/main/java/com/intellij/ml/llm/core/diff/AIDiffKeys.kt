/*
 * User-data keys for the AI diff viewer and for marking AI diff chains.
 */
package com.intellij.ml.llm.core.diff

import com.intellij.openapi.util.Key

interface AIDiffKeys {
  companion object {
    val AI_DIFF_VIEWER = Key<AIDiffViewer>("AIDiff.DiffViewer")

    val IS_AI_DIFF_CHAIN = Key<Boolean>("AIDiff.IsAIDiffChain")
  }
}
