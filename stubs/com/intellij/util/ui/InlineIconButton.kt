// Stand-in for the host platform's InlineIconButton: a small icon button placed inside another component.
package com.intellij.util.ui

import com.intellij.openapi.actionSystem.ShortcutSet
import java.awt.event.ActionListener
import javax.swing.Icon
import javax.swing.JButton

class InlineIconButton @JvmOverloads constructor(
  icon: Icon,
  hoveredIcon: Icon? = null,
  disabledIcon: Icon? = null,
  tooltip: String? = null,
  shortcut: ShortcutSet? = null,
) : JButton(icon) {
  private var actionListener: ActionListener? = null

  init {
    toolTipText = tooltip
    if (hoveredIcon != null) rolloverIcon = hoveredIcon
    if (disabledIcon != null) this.disabledIcon = disabledIcon
    isBorderPainted = false
    isContentAreaFilled = false
  }

  /** The listener a click runs; it replaces the one set before. */
  fun setActionListener(listener: ActionListener) {
    actionListener?.let { removeActionListener(it) }
    actionListener = listener
    addActionListener(listener)
  }
}
