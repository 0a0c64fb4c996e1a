package com.intellij.ml.llm.core.chat.parts

/**
 * Single-method fun interface, so a lambda can be passed as the listener.
 */
fun interface MessagePartTextListener {
  fun onTextChanged(newText: String)
}
