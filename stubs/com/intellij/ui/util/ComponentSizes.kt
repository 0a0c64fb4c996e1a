// Stand-in for the host platform's size helpers for Swing components (com.intellij.ui.util).
package com.intellij.ui.util

import java.awt.Dimension
import javax.swing.JComponent

fun JComponent.setMinimumWidth(width: Int) {
  minimumSize = Dimension(width, minimumSize.height)
}

val JComponent.minimumWidth: Int
  get() = minimumSize.width
