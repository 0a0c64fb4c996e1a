package com.intellij.ml.llm.core.license

/**
 * Signals if the AI features are enabled and if the state is initialized.
 */
internal data class AiEnabledState(
  val enabled: Boolean,
  val initialized: Boolean,
)
