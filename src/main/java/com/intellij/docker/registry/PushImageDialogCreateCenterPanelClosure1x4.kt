/*
 * Adds a row combo box over the dialog's tag model, filling the width and editable so any tag can
 * be typed.
 */
package com.intellij.docker.registry

import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.Row

internal class PushImageDialogCreateCenterPanelClosure1x4(private val dialog: PushImageDialog) : (Row) -> Unit {
  override fun invoke(row: Row) {
    row.comboBox(dialog.myTagsModel).align(Align.FILL).applyToComponent { isEditable = true }
  }
}
