/*
 * Function-call error reported when a searched name matches more than one element.
 */
package com.intellij.ml.llm.smartChat.endpoints.search

import com.intellij.ml.llm.core.chat.messages.impl.FunctionCallError

class MultipleElementsFoundError :
  FunctionCallError("Multiple elements with the same name found")
