/*
 * Callback with a single no-argument method, passing no details of the change.
 */
package com.intellij.ml.llm.core.chat.messages

interface CompletableMessageButtonListener {
  fun onButtonsChanged()
}
