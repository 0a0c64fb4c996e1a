/*
 * A text field that paints an optional hint after its normal rendering and then lets subclasses
 * draw more through doPaintComponent. Setting the hint repaints the field.
 */
package com.intellij.docker.ui.components

import com.intellij.docker.ui.utils.paintHint
import com.intellij.ui.components.JBTextField

import java.awt.Dimension
import java.awt.Graphics

/**
 *  A text field with support of hints
 *
 **/
open class JBTextFieldWithHint : JBTextField() {
  var hint: String? = null
    set(value) {
      field = value
      repaint()
    }

  /**
   * This is final so the hint is always drawn; subclasses add their drawing in doPaintComponent
   * instead.
   */
  final override fun paintComponent(g: Graphics) {
    super.paintComponent(g)
    this.hint?.let { hint ->
      paintHint(g, this, hint.toCharArray())
    }
    doPaintComponent(g)
  }


  protected open fun doPaintComponent(g: Graphics) {
  }

  override fun getPreferredSize(): Dimension {
    val fontMetrics = getFontMetrics(font)
    val text = text
    val hint = this.hint
    // Ten spaces pad the hint. Only the width is replaced; the height comes from the superclass.
    val supplement = if (hint == null) "" else hint + " ".repeat(10)
    val width = fontMetrics.stringWidth(text + supplement)
    val ps = super.getPreferredSize()
    ps.width = width
    return ps
  }

}
