/*
 * A message state that presents exactly the label it was constructed with.
 */
package com.intellij.ml.llm.core.chat.messages

class CallingFunctionState(val label: String) : MessageState {
  override val presentation: String
    get() = label
}
