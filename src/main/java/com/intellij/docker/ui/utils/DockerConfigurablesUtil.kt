/*
 * Paints a gray hint, either text or an icon, right-aligned inside a component and centred
 * vertically. It restores the caller's color and font afterwards, so painting that follows is
 * unaffected.
 */
@file:JvmName("DockerConfigurablesUtil")

package com.intellij.docker.ui.utils

import com.intellij.ui.JBColor
import java.awt.Component
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.RenderingHints
import javax.swing.Icon

fun paintHint(g: Graphics, component: Component, hint: CharArray) {
  val oldColor = g.getColor()
  val oldFont = g.getFont()
  try {
    g.setColor(JBColor.GRAY)
    (g as Graphics2D).setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                                       RenderingHints.VALUE_ANTIALIAS_ON)
    val metrics = g.getFontMetrics()
    // Leaves a 6-pixel right margin. abs keeps x non-negative when the text is wider than the
    // component: for a width of 50 and text 60 wide, 50 - 60 - 6 = -16, so the text is drawn at
    // 16.
    val x = Math.abs(component.getWidth() - metrics.charsWidth(hint,
                                                               0, hint.size) - 6)
    // Centres the line box vertically, then adds the ascent because drawChars positions text by
    // its baseline, not its top.
    val y = Math.abs((component.getHeight() - metrics.height) / 2) + metrics.ascent
    g.drawChars(hint, 0, hint.size, x, y)
  }
  finally {
    g.color = oldColor
    g.font = oldFont
  }
}

fun paintHintIcon(g: Graphics, component: Component, hintIcon: Icon) {
  val oldColor = g.getColor()
  val oldFont = g.getFont()
  try {
    g.setColor(JBColor.GRAY)
    (g as Graphics2D).setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                                       RenderingHints.VALUE_ANTIALIAS_ON)
    val x = Math.abs(component.getWidth() - hintIcon.iconWidth - 6)
    val y = Math.abs((component.getHeight() - hintIcon.iconHeight) / 2)
    hintIcon.paintIcon(component, g, x, y)
  }
  finally {
    g.color = oldColor
    g.font = oldFont
  }
}
