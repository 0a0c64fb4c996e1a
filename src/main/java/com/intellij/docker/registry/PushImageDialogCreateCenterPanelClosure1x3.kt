/*
 * Builds one form row with a combo box over the dialog's image model, stretched to fill the row,
 * and stores the created component in the shared reference.
 */
package com.intellij.docker.registry

import com.intellij.openapi.ui.ComboBox
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.Row
import java.util.concurrent.atomic.AtomicReference

internal class PushImageDialogCreateCenterPanelClosure1x3(
  private val imageComboBox: AtomicReference<ComboBox<String>?>,
  private val dialog: PushImageDialog
) : (Row) -> Unit {
  override fun invoke(row: Row) {
    // The first lambda reads myWaitForImages each time it is called rather than once here; the
    // second passes each item through unchanged.
    imageComboBox.set(row.comboBox(dialog.myImagesModel, PushImageDialog.MyListCellRenderer({ dialog.myWaitForImages }, { it }))
      .align(Align.FILL)
      .applyToComponent(PushImageDialogCreateCenterPanelClosure1x3x3(dialog))
      .component)
  }
}
