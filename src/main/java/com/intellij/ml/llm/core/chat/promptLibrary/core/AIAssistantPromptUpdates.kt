/*
 * Enum with one constant, Name, naming a prompt update.
 */
package com.intellij.ml.llm.core.chat.promptLibrary.core

enum class AIAssistantPromptUpdates {
  Name
}
