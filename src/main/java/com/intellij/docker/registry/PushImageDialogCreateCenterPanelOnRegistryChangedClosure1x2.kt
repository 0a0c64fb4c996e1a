/*
 * On a failed namespace load, ignores the error, offers the full image body, makes the namespace
 * combo box editable for typing, and clears the waiting flag.
 */
package com.intellij.docker.registry

import com.intellij.openapi.ui.ComboBox
import java.util.concurrent.atomic.AtomicReference

internal class PushImageDialogCreateCenterPanelOnRegistryChangedClosure1x2(
  private val dialog: PushImageDialog,
  private val namespacesComboBox: AtomicReference<ComboBox<Any>?>
) : (Throwable) -> Nothing? {
  override fun invoke(it: Throwable): Nothing? {
    dialog.myImagesModel.addItem(dialog.imageBody)
    namespacesComboBox.get()?.isEditable = true
    dialog.myWaitForNamespaces = false
    return null
  }
}
