package com.intellij.ml.llm.smartChat.endpoints.search

import com.intellij.ml.llm.core.chat.messages.impl.FunctionCallError

/**
 * Reported when no element has the given name.
 */
class ElementNotFoundError :
  FunctionCallError("Element with the given name is not found")
