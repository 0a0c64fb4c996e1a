/*
 * Paints a command-line style border around a component by handing it to the builder's shared
 * paintCmdBorder routine, together with the component's current focus state and the stored next
 * function.
 */
package com.intellij.docker.ui.fragmentedDialog.optionBuilders

import com.intellij.util.ui.JBEmptyBorder

import java.awt.Component
import java.awt.Graphics
import java.awt.Graphics2D

import javax.swing.JComponent

/**
 * All insets are zero, so the border takes no layout space and only paints.
 */
class FragmentedDialogCommandlineBuilderCompanionWithCmdBorderClosure internal constructor(internal val next: (JComponent) -> JComponent?) : JBEmptyBorder(0, 0, 0, 0) {
  override fun paintBorder(c: Component, g: Graphics?, x: Int, y: Int, width: Int, height: Int) {
    // A plain Component or a Graphics that is not Graphics2D, including null, gets no border
    // painted.
    if (c is JComponent && g is Graphics2D) {
      FragmentedDialogCommandlineBuilder.paintCmdBorder(c, g, x, y, width, height, c.hasFocus(), next)
    }
  }
}
