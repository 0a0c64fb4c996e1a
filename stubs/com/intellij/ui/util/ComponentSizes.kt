// Stand-in for the host platform's size helpers for Swing components (com.intellij.ui.util).
package com.intellij.ui.util

import java.awt.Dimension
import javax.swing.JComponent

fun JComponent.setMinimumWidth(width: Int) {
  minimumSize = Dimension(width, minimumSize.height)
}

@set:JvmName("setMinimumWidthValue")
var JComponent.minimumWidth: Int
  get() = minimumSize.width
  set(value) {
    setMinimumWidth(value)
  }

var JComponent.preferredWidth: Int
  get() = preferredSize.width
  set(value) {
    preferredSize = Dimension(value, preferredSize.height)
  }

/** The top and bottom insets together. */
val java.awt.Insets.height: Int
  get() = top + bottom
