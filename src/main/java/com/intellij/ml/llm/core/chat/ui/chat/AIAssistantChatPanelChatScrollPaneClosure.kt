/*
 * Scroll pane that clears its border after each updateUI, so a look-and-feel change cannot bring a
 * border back.
 */
package com.intellij.ml.llm.core.chat.ui.chat

import com.intellij.ui.components.JBScrollPane
import javax.swing.JPanel

class AIAssistantChatPanelChatScrollPaneClosure(view: JPanel?) : JBScrollPane(view) {
  override fun updateUI() {
    super.updateUI()
    border = null
  }
}
