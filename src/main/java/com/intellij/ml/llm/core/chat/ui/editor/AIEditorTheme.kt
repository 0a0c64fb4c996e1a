/*
 * Shared sizes and colors for the AI editor UI. Each color getter looks its key up in the current
 * theme on every read and falls back to built-in light and dark values.
 */
package com.intellij.ml.llm.core.chat.ui.editor

import com.intellij.ui.JBColor
import com.intellij.util.ui.JBEmptyBorder
import com.intellij.util.ui.JBUI
import java.awt.Color

object AIEditorTheme {
  val inlayVerticalMarkerStrokeWidth: Double = 3.0
  val promptBorder: JBEmptyBorder = JBUI.Borders.empty(4, 8)

  val inlayAreaColor: JBColor
    get() = JBColor.namedColor("HelpBrowser.AiEditor.background", JBColor(Color(0xfaF5FF), JBColor.background()))
  val inlayVerticalMarkerColor: JBColor
    get() = JBColor.namedColor("HelpBrowser.AiEditor.verticalMarkerColor", JBColor(0xa177f4, 0x583d7a))
  val diffEditorTabColor: JBColor
    get() = JBColor.namedColor("HelpBrowser.AiEditor.diffEditorTabColor", JBColor(0xa177f4, 0x583d7a))
}
