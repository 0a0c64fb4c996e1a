/*
 * Holds the vertical and horizontal gap sizes used by the chat input layout.
 */
package com.intellij.ml.llm.core.chat.ui.chat

object AIAssistantInputGaps {
  const val vGap = 6
  const val hGap = 8
}
