/*
 * Sets a label's font to the look-and-feel font for text fields.
 */
package com.intellij.uml.core.actions.analysis

import javax.swing.JLabel
import javax.swing.UIManager

internal object DiagramShowGraphCharacteristicsDialogMyTextLabelClosure : (JLabel) -> Unit {
  override fun invoke(label: JLabel) {
    label.font = UIManager.getFont("TextField.font")
  }
}
