/*
 * No-argument callback type taken by the deprecated CompletableMessage.addStateListener.
 */
package com.intellij.ml.llm.core.chat.messages

interface CompletableMessageStateListener {
  fun onStateChanged()
}
