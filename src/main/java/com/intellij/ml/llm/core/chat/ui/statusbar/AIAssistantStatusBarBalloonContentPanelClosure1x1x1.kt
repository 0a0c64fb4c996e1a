package com.intellij.ml.llm.core.chat.ui.statusbar

import com.intellij.util.ui.JBDimension
import javax.swing.JLabel

/**
 * Sets the minimum size of a label to 220x1.
 */
internal object AIAssistantStatusBarBalloonContentPanelClosure1x1x1 : (JLabel) -> Unit {
  /**
   * 220 is passed to JBDimension, so it scales with the IDE UI scale; height 1 leaves the height
   * unconstrained in practice.
   */
  override fun invoke(label: JLabel) {
    label.minimumSize = JBDimension(220, 1)
  }
}
