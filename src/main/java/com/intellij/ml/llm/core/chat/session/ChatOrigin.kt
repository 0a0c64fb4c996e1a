package com.intellij.ml.llm.core.chat.session

/**
 * This interface represents origins of the chat creation (e.g. from intentions, conversation history of via AI Assistant Tool Window)
 * Subclass to create
 * */
interface ChatOrigin {
  /**
   * Built-in origins are singletons, so they can be compared by identity.
   */
  object AIAssistantTool : ChatOrigin
  object Restored : ChatOrigin
  object CustomIntention : ChatOrigin
}
