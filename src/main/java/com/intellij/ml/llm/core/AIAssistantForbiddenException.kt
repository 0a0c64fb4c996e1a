/*
 * Signals that the assistant is blocked; the level is appended to the message and must not be
 * Allowed.
 */
package com.intellij.ml.llm.core

class AIAssistantForbiddenException(message: String, val level: AIAssistantKillSwitch.Level) : Exception("$message ($level)") {
  init {
    require(level != AIAssistantKillSwitch.Level.Allowed)
  }
}
