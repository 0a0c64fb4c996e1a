/*
 * Draws popup entries with the standard list look, placing the label text left of its icon and
 * showing a beta icon on entries flagged isBeta.
 */
package com.intellij.ml.llm.intentions.chat

import com.intellij.icons.AllIcons
import com.intellij.ui.popup.list.ListPopupImpl
import com.intellij.ui.popup.list.PopupListElementRenderer
import com.intellij.util.ui.JBUI
import javax.swing.JList
import javax.swing.SwingConstants

private class Renderer(popup: ListPopupImpl) : PopupListElementRenderer<PopupItem?>(popup) {
  override fun customizeComponent(list: JList<out PopupItem?>?, value: PopupItem?, isSelected: Boolean) {
    super.customizeComponent(list, value, isSelected)
    myTextLabel.horizontalTextPosition = SwingConstants.LEFT
    myTextLabel.iconTextGap = JBUI.CurrentTheme.ActionsList.elementIconGap()
    // Setting null otherwise matters because list renderers are reused from row to row, so an
    // earlier beta icon would linger.
    myTextLabel.icon = if (value?.isBeta == true) AllIcons.General.Beta else null
  }
}
