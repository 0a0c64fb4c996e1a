/*
 * Four mutable boolean flags, compared and copied by value as a data class.
 */
package com.intellij.ml.llm.core.chat.ui

internal data class AIAssistantDebugState(
  var trialAvailable: Boolean,
  var liteIdExists: Boolean,
  var proIdExists: Boolean,
  var agreementAccepted: Boolean
)
