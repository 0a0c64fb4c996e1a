/*
 * Mutable record of one prompt; every field has a default, so Kotlin also generates the
 * no-argument constructor.
 */
package com.intellij.ml.llm.core.chat.promptLibrary.core

data class AIAssistantStoredPrompt(
  var id: String = "",
  var createdAt: Long = 0,
  var name: String = "",
  var content: String = "",
  var waitForInput: Boolean = false,
  var showInPopup: Boolean = true,
  var showInInput: Boolean = true,
  var hasCustomTitle: Boolean = false,
  var isBuiltIn: Boolean = false,
  var priority: Int = 0
)
